package cn.beldavel.android.phone;

import android.provider.BaseColumns;

/**
 * Column names for conversation thread rows. Extending BaseColumns adds _id and _count.
 * RECIPIENT_IDS holds address ids in one string, which QnSmsService.getSmsList turns from
 * space-separated into comma-separated form.
 */
interface ThreadsColumns extends BaseColumns {
	/**
	 * Thread type. Has a different format for SMS and MMS messages.
	 * <P>
	 * Type: INTEGER
	 * </P>
	 */
	public static final String TYPE = "type";

	/**
	 * The error code of sending a message.
	 * <p>
	 * Type: INTEGER
	 * </p>
	 */
	public static final String ERROR = "error";

	/**
	 * Indicates whether all messages of the thread have been read.
	 * <P>
	 * Type: INTEGER
	 * </P>
	 */
	public static final String READ = "read";

	/**
	 * The date the message ends.
	 * <P>
	 * Type: INTEGER
	 * </P>
	 */
	public static final String DATE = "date";

	/**
	 * This indicates whether a thread contains any attachments.
	 * <P>
	 * Type: INTEGER
	 * </P>
	 */
	public static final String HAS_ATTACHMENT = "has_attachment";

	/**
	 * The number of messages in the database for a given thread.
	 * <P>
	 * Type: INTEGER
	 * </P>
	 */
	public static final String MESSAGE_COUNT = "message_count";

	/**
	 * A string encoding of the recipient IDs of the recipients of the message.
	 * The reason why this is stored as a string as opposed to a normal database
	 * relation is because we want to cram a SMS query into a single row.
	 * <P>
	 * Type: STRING
	 * </P>
	 */
	public static final String RECIPIENT_IDS = "recipient_ids";

	/**
	 * A snippet of text from the most recent message.
	 * <P>
	 * Type: STRING
	 * </P>
	 */
	public static final String SNIPPET = "snippet";

	/**
	 * The charset of the snippet text
	 * <P>
	 * Type: INTEGER
	 * </P>
	 */
	public static final String SNIPPET_CHARSET = "snippet_cs";
}
