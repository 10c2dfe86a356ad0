package com.zenvetra.send;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallaren.common.tool.Util;
import com.zenvetra.ConnectionSettings;
import com.zenvetra.Enumerators;
import com.zenvetra.SendRequest;
import com.zenvetra.Settings;
import com.zenvetra.Utility;
import com.zenvetra.XmlCreator;
import com.zenvetra.db.NixJobsSQLiteConnector;
import com.zenvetra.db.NixSQLiteConnector;
import com.zenvetra.utils.Logger;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

 	/**
 	 * Represents a queued job.
 	 */

	  public class QueuedJob extends JobIx{
	    
		public static final String TABLENAME = Enumerators.JOBSTABLE.JOBS_NEW.toString();
		private final long    timeStamp;
		public int _id;
		public final String jobname;
		public final Enumerators.JOB_POLICY policy;
		public Enumerators.QJOB_STATUS status;
	    public int retryCount;
	    /**
	     * Selects the specialnixjob table instead of TABLENAME for inserts and status updates.
	     */
	    public final boolean _isSpecial;
	    /**
	     * Quoted, comma-separated ids of the specialnixjob rows merged into this job; empty for
	     * regular jobs.
	     */
	    public String _idCSV = "";
	    	    	
	    public JobCallback delayedCallback;
	    
	    public QueuedJob(String url, String jobname, Enumerators.JOB_POLICY policy)
	    {
	    	super(url);
	    	this.jobname = jobname;
	    	this.policy = policy;
	    	status = Enumerators.QJOB_STATUS.SCHEDULED;
	    	_isSpecial = false;
	    	// Creation time, stored as the last-sent mark for SMS and call logs after a successful
	    	// send.
	    	timeStamp = System.currentTimeMillis();
	    	retryCount = 0;
	    }
	    
	    public QueuedJob(String url, String jobname, Enumerators.JOB_POLICY policy, boolean isSpecial)
	    {
	    	super(url);
	    	this.jobname = jobname;
	    	this.policy = policy;
	    	status = Enumerators.QJOB_STATUS.SCHEDULED;
	    	_isSpecial = isSpecial;
	    	timeStamp = System.currentTimeMillis();
	    	retryCount = 0;
	    }
	    
	    public QueuedJob(String url, String jobname, Enumerators.JOB_POLICY policy, String idCSV)
	    {
	    	super(url);
	    	this.jobname = jobname;
	    	this.policy = policy;
	    	status = Enumerators.QJOB_STATUS.SCHEDULED;
	    	_idCSV = idCSV;
	    	_isSpecial = true;
	    	timeStamp = System.currentTimeMillis();
	    	retryCount = 0;
	    }
	    
	    public QueuedJob(String url, String data, String jobname, Enumerators.JOB_POLICY policy)
	    {
	    	super(url, data);
	    	this.jobname = jobname;
	    	this.policy = policy;
	    	status = Enumerators.QJOB_STATUS.SCHEDULED;
	    	_isSpecial = false;
	    	timeStamp = System.currentTimeMillis();
	    	retryCount = 0;
	    }
	    
	    /**
	     * Takes the timestamp from the caller instead of the current time.
	     */
	    public QueuedJob(String url, String jobname, Enumerators.JOB_POLICY policy,boolean isSpecial, long timeStamp)
	    {
	    	super(url);
	    	this.jobname = jobname;
	    	this.policy = policy;
	    	status = Enumerators.QJOB_STATUS.SCHEDULED;
	    	_isSpecial = isSpecial;
	    	this.timeStamp = timeStamp;
	    	retryCount = 0;
	    }
	    	    	    
	    /**
	     * Puts the job in the appropriate processing queue.
	     */
		@Override
	    public void send(JobCallback callback)
	    {
			Logger.logEnteringOld();
	    	Logger.logInfo("Queuing Job: " + jobname + " " + policy);
	    	try
	    	{
	    		delayedCallback = callback;
		    	switch (policy)
		    	{
		    	// MILK keeps one row per jobname and replaces it; WINE always inserts a new row;
		    	// any other policy is sent right away.
		    	case MILK:
		    		addOrUpdate();
		    		break;
		    		
		    	case WINE:
		    		enqueue();
		    		break;
		    		
		    	default:
		    		realtimeSend();
		    		break;
		    	}
	    		
		    	// Queuing is followed by a processing pass over all queued jobs.
		    	SendRequest.processQueuedJobs();
	    	}
	    	catch (Exception e)
	    	{
	    		Logger.logError(e);
	    	}
	    	catch (Throwable e)
	    	{
	    		Logger.logError(e);
	    	}
    		Logger.logExitingOld();
	    }
		
		/* 
		 * Queue up the job and return boolean flag to indicate success or failure
		 */
		public boolean sendAndReturn(JobCallback callback)
	    {
			Logger.logEnteringOld();
	    	Logger.logInfoOld("Queuing Job: " + jobname);
	    	int result = -1;
	    	try
	    	{
	    		delayedCallback = callback;
		    	switch (policy)
		    	{
		    	case MILK:
		    		result = addOrUpdate();
		    		break;
		    		
		    	case WINE:
		    		result = enqueue();
		    		break;
		    		
		    	default:
		    		realtimeSend();
		    		break;
		    	}
	    		
		    	SendRequest.processQueuedJobs();
	    	}
	    	catch (Exception e)
	    	{
	    		Logger.logError(e);
	    		result = -1;
	    	}
    		Logger.logExitingOld();

    		// The realtime path leaves result at -1, so this returns false for it.
    		return (result!=-1);
	    }
	    
	    /**
	     * Sends the job right away if the current network is allowed.
	     */
	    public synchronized void realtimeSend()
	    {
	    	try {
	    		if (ConnectionSettings.isAllowedNetwork()) {
					Logger.logInfo("RealTimeSend: " + toString());
					// Marked DISPATCHED before sending, so getAllScheduledJobs, which selects only
					// SCHEDULED rows, skips this job while the request is in flight.
					updateStatus(Enumerators.QJOB_STATUS.DISPATCHED, false);
					super.send(new JobCallback() {
						@Override
						public void onComplete(HttpResultMessage result) {
							if (result.isSuccess) {
								try {

									delete();
								} catch (Exception e) {
									Logger.logError(e);
								}
								if (jobname != null)
									try {
										if (jobname.trim().equals("SMSLOGS")) {
											// A timestamp of 0 is never stored; the last-sent mark
											// moves only after the server accepted the logs.
											if (timeStamp != 0) {
												Settings.LastSmsLogTimeStamp(timeStamp);
											}

										} else if (jobname.trim().equals("CALLLOGS")) {
											if (timeStamp != 0) {
												Settings.LastCallLogTimeStamp(timeStamp);
											}
										} else if (jobname.trim().equals("ANALYTICS") && data != null && result != null && result.httpMessage != null){
											Hashtable<String, List<String>> requestData = new Hashtable<String, List<String>>();
											Utility.DomView(requestData, data);
											String product = Utility.GetKeyValue(requestData, "RequestProduct", 0, "unknown");
											String ownSecretKey = Utility.GetKeyValue(requestData, "RequestSecretKey", 0, null);

											Hashtable<String, List<String>> serverResponseDetails = new Hashtable<String, List<String>>();
											Utility.DomView(serverResponseDetails, result.httpMessage);
											// A missing ResponseValidKey reads as true, so the key
											// is not blocked unless the server says so.
											boolean isValidKey = Boolean.parseBoolean(Utility.GetKeyValue(serverResponseDetails, "ResponseValidKey", 0, "true"));

											String returnedSecretKey = Utility.GetKeyValue(serverResponseDetails, "ResponseSecretKey", 0, "true");

											// The key is blocked only when the server marks it
											// invalid and echoes back the same key that was sent.
											if(Util.equals(returnedSecretKey, ownSecretKey) && !isValidKey){
												Settings.analyticsBlockedSecretKey(product, ownSecretKey);
											}

										}

									} catch (Throwable t1) {
										Logger.logError(t1);
									}

							} else {
								Logger.logInfo("Job failure.");
								// Back to SCHEDULED so a later pass sends it again; retryCount
								// grows only when the server is judged to have denied the request.
								updateStatus(Enumerators.QJOB_STATUS.SCHEDULED,didServerDenyRequest(result));
								if (jobname != null && (jobname.trim().equals("SMSLOGS") || jobname.trim().equals("CALLLOGS"))) {
									Logger.logInfo("Failed "+ jobname + " and Its Data:\n" + data);
								}
							}
							
							// The caller's callback runs after the stored status has been handled,
							// on success and on failure.
							if (delayedCallback != null) {							
								delayedCallback.onComplete(result);
							}
						}
					});
				} else {
					Logger.logInfo("Job failure.");
					// No request is made on a disallowed network; the status returns to SCHEDULED
					// without counting a retry.
					updateStatus(Enumerators.QJOB_STATUS.SCHEDULED,false);
					
					if (delayedCallback != null){
						// The caller still gets a failed result, with response code -1.
						delayedCallback.onComplete(new HttpResultMessage(null, false, this.callback, null, -1));
					}
		    	}
			}
			catch (Exception e) {
				Logger.logError(e);
			}
	    }

		private boolean didServerDenyRequest(HttpResultMessage result){
	    	
	    	if (result == null || result.isSuccess) {
				return false;
			}
	    	
	    	// Any positive response code means the server answered but not with success, which
	    	// counts against the job's 16 retries; unreachable host or refused connection do not
	    	// count.
	    	if(result.responseCode > 0){
	    		Logger.logInfo("didServerDenyRequest responseCode = "+result.responseCode);
	    		return true; //  This means that Server has Acknowledged about the Request but didn't sent Response as Success
	    	}else{
	    		// ConnectException is a subclass of IOException, so it has to be tested before the
	    		// IOException branch, or a refused connection would count as a denial and use up a
	    		// retry.
	    		if(result.exception != null && (result.exception instanceof UnknownHostException|| result.exception instanceof ConnectException)){
	    			return false;
	    		}else if(result.exception != null && result.exception instanceof IOException){
	    			Logger.logInfo("didServerDenyRequest responseCode = "+result.responseCode
	    					+ ", exception = "+result.exception.getClass().getCanonicalName()+", message = "+result.exception.getMessage());
	    			return true;
	    		}else{
	    			Logger.logInfo("didServerDenyRequest : Unknown Test Case");
	    			return false;
	    		}
	    	}
	    }
	    
	    private int updateStatus(Enumerators.QJOB_STATUS newStatus, boolean isServerDeniedRequest){
	    	Logger.logEnteringOld();
	    	SQLiteDatabase db = null;
	    	int rowsUpdated = -1;
	    	try{
	    		status = newStatus;
	    		if(isServerDeniedRequest) {
	    			retryCount++;
    			}
	    		// At 16 counted denials the row is deleted; the update below still runs, and once
	    		// the delete succeeded it matches no rows.
	    		if(retryCount>=16) {
	    			Logger.logWarn("Too many retry for job: " + toString());
		    		if (delete() > 0) {
						Logger.logInfo("Successfully deleted the job");
					} else {
						Logger.logInfo("Delete job was unsuccessful");
					}
	    		}
	    		ContentValues values = new ContentValues(2);
	    		// param1 holds the status text and param2 the retry count as a string, the same
	    		// columns getAllScheduledJobs reads back.
	    		values.put("param1", newStatus.getText());
	    		values.put("param2", String.valueOf(retryCount));
	    		
	    		if(!_isSpecial){
	    			db = NixJobsSQLiteConnector.getSqlConnector().getWritableDatabase();
	    			rowsUpdated = db.update(TABLENAME, values, "_id=" + _id, null);
	    		}else{
	    			db = NixSQLiteConnector.getSqlConnector().getWritableDatabase();
	    			rowsUpdated = db.update(NixSQLiteConnector.JOBS_SPECIAL, values, "_id in (" + _idCSV+")", null);
	    		}
	    	} catch (Exception e) {
	    		Logger.logError(e);
			}finally{
				Util.closeDb(db);
			}
			Logger.logInfo("Updating Status. Rows Updated = "+rowsUpdated);
			return rowsUpdated;
	    }
	    
	    /**
	     * Queries the database for the job.
	     * @return the row ID corresponding to the job name or -1.
	     */
	    public int doesJobExist()
	    {
	    	Logger.logEnteringOld();
	    	int rowId = -1;
	    	SQLiteDatabase db = null;
	    	Cursor cursor = null;
	    	try
	    	{
		    	db = NixJobsSQLiteConnector.getSqlConnector().getReadableDatabase();
		    	
		    	cursor = db.query(TABLENAME, new String[]{"_id"},
		    			"jobname=?",
		    			new String[]{String.valueOf(jobname)}, null, null, null);
		    	
		    	if (cursor.moveToNext())
		    		rowId = cursor.getInt(0);
	    	}
	    	catch (Exception e)
	    	{
	    		Logger.logError(e);
	    	}
	    	finally
			{
				Util.closeCursor(cursor);
				Util.closeDb(db);
			}
	    	Logger.logExitingOld();
	    	return rowId;
	    }
	    
	    public int addOrUpdate()
	    {
	    	int result;
	    	// -1 means no row with this jobname exists.
	    	if (doesJobExist() == -1) {
	    		result = enqueue();
	    		Logger.logInfo("Creating new job with row id = "+result);
	    	} else {
	    		result = update();
	    		Logger.logInfo("Updated "+result+" rows.");
	    	}
	    	return result;
	    }
	    
	    public int enqueue()
	    {
			SQLiteDatabase db = null;
	    	try
	    	{
	    		if (!_isSpecial) {
					db = NixJobsSQLiteConnector.getSqlConnector().getWritableDatabase();
					// A failed insert returns -1, which delete() treats as nothing to remove.
					_id = (int) db.insert(TABLENAME, null, getContentValues());
				} else {
					// Drop the oldest special job when the table has grown too large
					checkForMaxSpecialJobRows();

					db = NixSQLiteConnector.getSqlConnector().getWritableDatabase();
					_id = (int) db.insert(NixSQLiteConnector.JOBS_SPECIAL, null, getContentValues());
	    		}
	    		Logger.logInfo("Inserted new row id = "+_id+ ", Special:"+ _isSpecial);
    		}
	    	catch (Exception e) {
				Logger.logError(e);
			}
			finally
			{
				Util.closeDb(db);
			}
			// If the insert throws, _id keeps its previous value.
			return _id;
	    }
	    
	    private void checkForMaxSpecialJobRows(){
	    	Logger.logEnteringOld();
	    	try {
				Logger.logInfo("specialJobsPresent : " + totalSpecialJobsPresent());
				// Above 5000 rows only the single oldest row is removed before each insert.
				if (totalSpecialJobsPresent() > 5000) {
					removeOldestSpecialJob();
				}
			} catch (Exception e) {
	    		Logger.logError(e);
	    	}
    		Logger.logExitingOld();
    	}
    	
	    	private int totalSpecialJobsPresent() {

	    		Cursor cursor = null;
	    		SQLiteDatabase db = null;
	    		int countRows = 0;
	    		try {
	    			db = NixSQLiteConnector.getSqlConnector().getReadableDatabase();

	    			cursor = db.query(NixSQLiteConnector.JOBS_SPECIAL, new String[] { "_id", "jobname" }, null,
							null, null, null, "_id", null);

	    			countRows = cursor.getCount();
	    		} catch (Exception e) {
	    			Logger.logError(e);
	    		} finally {
	    			Util.closeCursor(cursor);
	    			Util.closeDb(db);
	    		}

	    		return countRows;

	    	}
	    
	    private void removeOldestSpecialJob() {
			Logger.logEnteringOld();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = NixSQLiteConnector.getSqlConnector().getWritableDatabase();

				// Ordered by _id ascending, so the first row is the one with the lowest id.
				cursor = db.query(NixSQLiteConnector.JOBS_SPECIAL, new String[] { "_id", "jobname" }, null,
						null, null, null, "_id", null);

				// Stays "-1" when the table is empty.
				String rowIDToBeDeleted = "-1";

				if (cursor.moveToFirst()) {
					rowIDToBeDeleted = cursor.getString(0);
				}

				Logger.logInfoOld("rowIDToBeDeleted :" + rowIDToBeDeleted);				
				Logger.logInfoOld("Removed :" + db.delete(NixSQLiteConnector.JOBS_SPECIAL, "_id" +"="+rowIDToBeDeleted, null));
				Logger.logExitingOld();
			} catch (Throwable e) {
				Logger.logError(e);
			} finally {
				Util.closeCursor(cursor);
				Util.closeDb(db);
			}
	    }
	    
	    private ContentValues getContentValues() {

			ContentValues values = new ContentValues(5);

			values.put("jobname", jobname);
			values.put("joburl", url);
			values.put("jobdata", data);
			values.put("param1", status.getText());
			// Every inserted or replaced row restarts its retry count at 0.
			values.put("param2", "0");

			return values;
		}
		
	    public int update() {

			SQLiteDatabase db = null;
			int rowsUpdated = -1;
			try {				
				if (!_isSpecial) {
					db = NixJobsSQLiteConnector.getSqlConnector().getWritableDatabase();
					// Replaces url, data and status of every row with this jobname and resets its
					// retry count.
					rowsUpdated = db.update(TABLENAME, getContentValues(), "jobname=?",
							new String[]{String.valueOf(jobname)});
				} else {
					db = NixSQLiteConnector.getSqlConnector().getWritableDatabase();
					rowsUpdated = db.update(NixSQLiteConnector.JOBS_SPECIAL, getContentValues(), "jobname=?",
							new String[]{String.valueOf(jobname)});
				}
					
				
			} catch (Exception e) {
				Logger.logError(e);
			} finally {
				Util.closeDb(db);
			}
			Logger.logInfo("QueuedJob update: " + rowsUpdated + " rows");
			return rowsUpdated;
		}
	    
	    /**
	     * Deletes an existing job.
	     * @return the number of rows affected.
	     */
	    public int delete()
	    {		
    		int affectedRecords = 0;
    		// A negative _id, as left by a failed insert, returns -1 without touching the
    		// database.
    		if (_id < 0)
    			return -1;
    			
	    	SQLiteDatabase db = null;
	    	try
	    	{	
		    	db = NixJobsSQLiteConnector.getSqlConnector().getWritableDatabase();
		    	// _id 0 means no regular row was assigned, so only the special rows are deleted.
		    	if (_id > 0) {
					affectedRecords = db.delete(TABLENAME, "_id=" + _id, null);
				}
				if (!Utility.isNullOrEmpty(_idCSV)) {
					db = NixSQLiteConnector.getSqlConnector().getWritableDatabase();
					// The counts from both tables are summed.
					affectedRecords = affectedRecords + db.delete(NixSQLiteConnector.JOBS_SPECIAL, "_id in (" + _idCSV + ")", null);
				}
				return affectedRecords;
	    	}
    		catch (Throwable e)
    		{
    			Logger.logError(e);
    		}
    		finally
    		{
    			Util.closeDb(db);
    		}
	    	return -1;
	    }
	    
	    /**
	     * @return  an array of scheduled jobs.
	     */
		public static QueuedJob[] getAllScheduledJobs() 
		{
			return getAllScheduledJobs(true);
			
		}
		
	    private static QueuedJob[] getAllScheduledJobs(boolean isFirst)
		{
	    	Logger.logEnteringOld();
			QueuedJob[] result = null;
			NixJobsSQLiteConnector dbHelper = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try
			{
				dbHelper = NixJobsSQLiteConnector.getSqlConnector();
				if (dbHelper == null) {
					Logger.logInfo("returning null");
					return null;
				}
				
				db = dbHelper.getReadableDatabase();
				
				cursor = db.query(TABLENAME, new String[]
	        	{ "_id", "jobname", "joburl", "jobdata", "param1", "param2" },
	        	"param1='" + Enumerators.QJOB_STATUS.SCHEDULED.getText() + "'", 
	        	null, null, null, "_id", null);
	        	
	        	int index = cursor.getCount();
	        	
	        	QueuedJob[] specialJobs = getAllScheduledJobsSpecial();
	        	if (specialJobs != null) {
					index += specialJobs.length;
				}
	        	// Sized for the regular scheduled rows plus one slot per special group; the
	        	// special jobs are copied in after the regular ones.
	        	result = new QueuedJob[index];
	        	
	        	if (index == 0) {
	    			Logger.logInfo("closing result count =0");
				}
				else {
					index = 0;
					
					try {
	        			while(cursor.moveToNext())
		        		{
		        			result[index] = new QueuedJob(
		        					cursor.getString(2), 			/* url */
		        					cursor.getString(3), 			/* data */
		        					cursor.getString(1),			/* jobname */
		        					null); 			/* policy */
		        			
		        			result[index]._id = cursor.getInt(0);
		        			Logger.logInfo("_id from while "+result[index]._id);
		        			try
		        			{
			        			result[index].status = Enumerators.QJOB_STATUS.fromString(
			        					cursor.getString(4));			/* status */		        			
			        			// A missing or unparseable retry count reads as 0.
			        			result[index].retryCount = Util.parseInt(cursor.getString(5), 0);
		        			}
		        			catch(IllegalArgumentException e)
		        			{
		        				Logger.logError(e);
		        				// Unknown status text falls back to SCHEDULED; the retry count is
		        				// then left at 0.
		        				result[index].status = Enumerators.QJOB_STATUS.SCHEDULED;
		        			}		        			
		        			++index;
		        		}
	        		}
	        		catch(IllegalStateException ie) {
	    				// Retry once with a larger cursor window
	    				Logger.logInfo("exception at while statement "+ie);
	        			// isFirst limits the larger-window retry to one attempt; the partly filled
	        			// array of the failed pass is dropped.
	        			if(isFirst){
	        				// The window is enlarged only for the nested call and set back to 2048
	        				// afterwards.
	        				Utility.initializeCursorWindowSize(4096); 
	        				QueuedJob[] tempResult = getAllScheduledJobs(false);
		        			Utility.initializeCursorWindowSize(2048); // reverting back to original size
		        				Logger.logInfo("sent Queued job after cursor Increment");
		        			return tempResult;
	        			}
	    			}catch(Exception e) {
	    			    Logger.logError(e);
	    			}
					Logger.logInfo("No. of jobs in database pending is after closing everthing "+result.length);
				}
	        	
	        	if(specialJobs != null) {
					for (QueuedJob job : specialJobs) {
						result[index] = job;
						++index;
					}	
				}
	        	// An empty result is returned as null, never as an empty array.
	        	if(result !=  null && result.length > 0){
	        		return	result;
	        	} else {
	        		return	null;	
	        	}
			}
			catch (Exception ex)
			{
				Logger.logInfo("Exception during getAllScheduledJobs" + ex.getMessage());
				Logger.logExitingOld();
			}
			finally
			{
				Logger.logExitingOld();
				Util.closeCursor(cursor);
				Util.closeDb(db);
			}
			Logger.logInfo("returning null");
			return null;
		}
	    
	    public static QueuedJob[] getAllScheduledJobsSpecial()
	    {
	    	Logger.logEnteringOld();
	    	QueuedJob[] specialJobs = null;
	    	String[] allJobs = null;
	    	try
	    	{
	    		allJobs = getAllPendingJobGroups(); // nested Sql Helpers
	    		if(allJobs != null && allJobs.length>0)
	    		{
	    			specialJobs = new QueuedJob[allJobs.length];
	    		}
	    		int i = 0;
	    		if ((allJobs != null) && allJobs.length > 0) {
	    			for (String jobGroup : allJobs) {
	    				// An entry stays null when its group query returns no rows or fails.
	    				specialJobs[i] = getPendingJobForGroup(jobGroup);	
	    				i++;
	    			}
	    		}
	    		return specialJobs;
	    	}
	    	catch(Throwable t)
	    	{
	    		Logger.logInfo("Exception at getAllScheduledJobsSpecial"+t.getMessage());
	    	}
	    	finally {
	    		Logger.logExitingOld();
	    	}
	    	return null;
	    }

	    private static QueuedJob getPendingJobForGroup(String jobGroup) 
	    {
	    	Logger.logEnteringOld();
	    	SQLiteDatabase db = null;
	    	Cursor cursor = null;
	    	try {
				db = NixSQLiteConnector.getSqlConnector().getReadableDatabase();
				cursor = db.query(NixSQLiteConnector.JOBS_SPECIAL, new String[] { "_id", "jobname", 
						"joburl", "jobdata", "param1" },
						"param1" + "='" + Enumerators.QJOB_STATUS.SCHEDULED.getText() + "'"  +" and " 
						+ "jobname"+  " =?",
						new String[] { String.valueOf(jobGroup) }, null, null, "_id", null);

				if (cursor.getCount() == 0) {
					Logger.logExitingOld();
					return null;
				}	else {
					StringBuilder sb = new StringBuilder();
					StringBuilder idCSV = new StringBuilder();
					while (cursor.moveToNext()) {
						// Data of every pending row in the group is joined in _id order and sent
						// as one wrapped job.
						sb.append(cursor.getString(3)); // appending data;
						// Each id is quoted and comma-joined so the list fits the "_id in (...)"
						// clauses of updateStatus and delete, e.g. ids 3 and 7 give "'3','7'".
						idCSV.append("'" + cursor.getString(0) + "'" + ","); // csv id's
					}
					String allIDCSV = idCSV.toString();
					// Strips the trailing comma; the count check above ensures at least one id was
					// appended.
					allIDCSV = allIDCSV.substring(0, allIDCSV.length() -1);
					// This constructor sets _isSpecial, so status changes and deletion act on all
					// merged specialnixjob rows through the id list.
					QueuedJob newJob = new QueuedJob(XmlCreator.wrapJobInfo(jobGroup, sb.toString()), jobGroup, null,
							allIDCSV);
					Logger.logExitingOld();
					return newJob;
				}
	    	} catch (Throwable t) {
	    		Logger.logInfo("Exception getPendingJobForGroup"+t.getMessage());
			} finally {
				Util.closeCursor(cursor);
				Util.closeDb(db);
			}
	    	return null;
		}

		private static String[] getAllPendingJobGroups()
            {
				SQLiteDatabase db = NixSQLiteConnector.getSqlConnector().getReadableDatabase();

				Cursor cursor = null;
				try {
					// Grouping by jobname gives one row per distinct pending job name, so numRows
					// is the number of groups.
					cursor = db.query(NixSQLiteConnector.JOBS_SPECIAL, new String[] { "_id", "jobname" },
							"param1" + "='" + Enumerators.QJOB_STATUS.SCHEDULED.getText() + "'", null,
							"jobname", null, "_id", null);

					int numRows = cursor.getCount();

					String[] allPendingJobGroups = null;

					// No pending groups yields null rather than an empty array.
					if (numRows == 0) {
						cursor.close();
						cursor = null;
						allPendingJobGroups = null;
					} else {
						int i = 0;
						allPendingJobGroups = new String[numRows];
						while (cursor.moveToNext()) {
							allPendingJobGroups[i] = cursor.getString(1);
							++i;
						}
						Logger.logInfo("No. of job Groups in database pending is " + allPendingJobGroups.length);
					}
					return allPendingJobGroups;
				}catch (Throwable e) {
					Logger.logError(e);
				 } finally{
					Util.closeCursor(cursor);
					Util.closeDb(db);
				 }
				return null;
	    	 }

		@Override
		public String toString() {
			return "jobname=" + jobname + ", _id=" + _id + ", policy="
					+ policy + ", _idCSV=" + _idCSV + ", status=" + status
					+ ", retryCount=" + retryCount + ", _isSpecial="
					+ _isSpecial + "timeStamp=" + new Date(timeStamp).toString() ;
		}

	}
