package com.norvavo.android.report;

import java.io.Serializable;

/**
 * This class represents a screenshot snapshot.
 */
public class Screenshot implements Serializable {
    /**
     * A fixed serial id keeps already serialized instances readable after the class changes.
     */
    private static final long serialVersionUID = -5715713639640167236L;

    public Screenshot() {

    }

}
