package com.norvavo.android.logic;

/**
 * The SDK's logic owner: the concrete BaseClient that AppComponent.getLogic hands out. Its
 * executor, conditions, session and context are filled by AppComponent.inject(Client).
 */
public class Client extends BaseClient {
}
