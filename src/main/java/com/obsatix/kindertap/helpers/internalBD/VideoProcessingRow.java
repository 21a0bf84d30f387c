/*
 * Holds one videoProcessing row read from a cursor and chooses which local file should be uploaded
 * for it. Once transcoded is set, the transcoded copy is used; otherwise the original file is
 * used. The upload file's size is measured on first request and then cached.
 */
package com.obsatix.kindertap.helpers.internalBD;

import android.database.Cursor;

import com.obsatix.kindertap.utils.FileUtils;
import com.obsatix.kindertap.utils.SQLiteUtils;

import java.util.Date;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

public class VideoProcessingRow {
	public String mediaId;
	public String customerCode;
	public Date dateTime;
	public String fileLocal;
	public String fileLocalTranscoded;
	public boolean transcoded;
	public boolean transcodedFailed;
	public int transcodeAttempts;
	public Date transcodeDateTime;
	public boolean uploaded;
	public int uploadAttempts;
	public Date uploadDateTime;
	public JSONObject uploadMultipart;
	private long fileSizeToUpload = -1;

	/**
	 * Columns are read by index 0 to 12, so the query must return the videoProcessing columns in
	 * their CREATE TABLE order. Each boolean is true only when it is stored as exactly 1.
	 */
	public VideoProcessingRow(Cursor c) {
		mediaId = c.getString(0);
		customerCode = c.getString(1);
		dateTime = SQLiteUtils.parseDateTime(c.getString(2));
		fileLocal = c.getString(3);
		fileLocalTranscoded = c.getString(4);
		transcoded = c.getInt(5) == 1;
		transcodedFailed = c.getInt(6) == 1;
		transcodeAttempts = c.getInt(7);
		transcodeDateTime = SQLiteUtils.parseDateTime(c.getString(8));
		uploaded = c.getInt(9) == 1;
		uploadAttempts = c.getInt(10);
		uploadDateTime = SQLiteUtils.parseDateTime(c.getString(11));
		// Any exception while parsing the stored multipart text, such as for malformed JSON,
		// leaves uploadMultipart null instead of failing the whole row.
		try {
			uploadMultipart = new JSONObject(c.getString(12));
		} catch (Exception e) {
			uploadMultipart = null;
		}
	}

	public String getFilePathToUpload() {
		if (transcoded) {
			return fileLocalTranscoded;
		} else {
			return fileLocal;
		}
	}

	public String getFileExtToUpload() {
		return FilenameUtils.getExtension(getFilePathToUpload());
	}

	/**
	 * A value of -1 marks the size as not yet measured; the first call reads the file size from
	 * disk and later calls reuse it.
	 */
	public long getFileSizeToUpload() {
		if (fileSizeToUpload < 0)
			fileSizeToUpload = FileUtils.getSize(getFilePathToUpload());
		return fileSizeToUpload;
	}

}
