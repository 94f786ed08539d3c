package com.norvavo.android.storage;

import com.norvavo.android.attachment.TestCycle;
import com.norvavo.android.messages.ConditionMessage;
import com.norvavo.android.messages.CrashMessage;
import com.norvavo.android.messages.DebugMessage;
import com.norvavo.android.messages.FeedbackMessage;
import com.norvavo.android.messages.ProblemMessage;

import java.util.List;

import org.json.JSONObject;

/**
 * Local storage for the data of the Applause SDK.
 */
public interface LocalStore {

	/** Adds a JSON record to local store */
	long insertPair(String type, String jsonPayload);

	/** Adds a session key to local store */
	long insertSessionKey(String sessionKey);

	/** Adds a feedback message to local store */
	long insertFeedbackMessage(FeedbackMessage feedbackMessage);

	/** Adds a conditions message to local store */
	long insertConditionMessage(ConditionMessage conditionMessage);

	/** Adds a crash message to local store */
	long insertCrashMessage(CrashMessage crashMessage);

	/** Adds debug message to local store */
	long insertUser(DebugMessage debugMessage);

	/** Adds a Problem message to local store */
	long insertSetting(ProblemMessage problemMessage);

	/** Adds an ImageAttachment record to local store */
	long insertAttachment(ImageAttachment attachment);

	/** Returns the JSON payload of the given {@link Record} */
	JSONObject toJson(Record currentRecord);

	/**
	 * Returns a {@link java.util.List} of the stored Records.
	 *
	 * @see Record
	 */
	List<Record> getRecords();

	/** Returns the pending {@link ImageAttachment} list */
	List<ImageAttachment> getPendingRecords();

	/** Deletes the record with the given row id */
	long deleteIssue(long rowId);

	/** Returns the stored session */
	UrlPair getSession();

	/** Returns the stored configuration */
	TestCycle getConfig();

	/** Returns the next numeric ID from the store */
	long nextId();

	/** Updates an {@link ImageAttachment} in the local store */
	long updateAttachment(ImageAttachment record);

	/** Returns the {@link ImageAttachment} list for the given id */
	List<ImageAttachment> getAttachments(String rowId);

	/** Returns count of records in the store */
	int countRecords();

}
