package com.norvavo.android.attachment;

import org.json.JSONObject;

/**
 * Tester Cycle. This is going to have a name identifying the cycle as well as
 * the id of the cycle.
 */
public class TestCycle {

	long id;
	String name;

	public static TestCycle fromJson(JSONObject json) {
		TestCycle cycle = new TestCycle();
		cycle.id = json.optLong("id");
		cycle.name = json.optString("name");
		return cycle;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Only positive ids count, so an unset id stays 0 and is invalid.
	 */
	public boolean isValid() {
		return id > 0;
	}

	@Override
	public String toString() {
		return "TestCycle [id=" + id + ", name=" + name + "]";
	}

}
