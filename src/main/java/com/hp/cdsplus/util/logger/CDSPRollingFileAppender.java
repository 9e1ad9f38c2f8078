package com.hp.cdsplus.util.logger;

import java.io.IOException;

import org.apache.log4j.FileAppender;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

/**
 * This class defines a RollingFileAppender(a custom implementation)that
 * rolls the log it is writing to, daily, timestamping the file with yyyy_mm_dd.
 * 
 *
 */
public class CDSPRollingFileAppender extends FileAppender {
        private static final char DASH = '-';
        private static final char UNDERSCORE = '_';
    	
    	/* (non-Javadoc)
         * @see org.apache.log4j.FileAppender#setFile(java.lang.String)
         */
        public synchronized void setFile(String file) {
                // This only records the name: the base name plus the first 10 timestamp
                // characters, with '-' turned into '_'. Opening the file is left to FileAppender.
                fileName = file + "." + LoggerUtil.getTimeStamp().substring(0, 10).replace(DASH, UNDERSCORE);
        }
        /**
         * This method rolls the file to a new file if the date is changed
         * @param loggingEvent
         */
        protected synchronized void roll(LoggingEvent loggingEvent){
                // get the date from the fileName append-fileDate-timeStamp
                // if the fileDate is not equal to currentDate, roll to a new file.
                String date= LoggerUtil.getTimeStamp().substring(0, 10).replace(DASH, UNDERSCORE);
                // Same day suffix, so the current file is kept.
                if (fileName.endsWith(date)){
                        return;
                }
                // Keeps the old name so it can be restored if reopening fails. The last
                // date.length() characters are swapped, so the suffix must stay 10 characters
                // long.
                String tempFileName = fileName;
                // remove the earlier time stamp and append the new one
                fileName = fileName.substring(0, fileName.length()-date.length()) + date;
                try{
                        // Reopens in append mode, unbuffered. On IOException the failure is reported,
                        // the name is reverted and the earlier file is reopened for the log.
                        this.setFile(fileName, true, false, 0);
                }catch(IOException ioException){
                        // setFile has already closed the old file, so it is opened again
                        errorHandler.error("Cannot roll " + tempFileName + " to a new date.", ioException, ErrorCode.FILE_OPEN_FAILURE);
                        try{
                                this.setFile(tempFileName, true, false, 0);
                        }catch(IOException reopenException){
                                errorHandler.error("setFile(" + tempFileName + ") call failed.", reopenException, ErrorCode.FILE_OPEN_FAILURE);
                        }
                        fileName = tempFileName;
                }
        }
        
        /**
         * This method overrides the append method of the FileAppender.
         */
        @Override
        public synchronized void append(LoggingEvent loggingEvent) {
            // check if we need to roll, if we do roll and append the logevent
            roll(loggingEvent);
            // Rolling first sends the first event of a new day to the new file.
            super.append(loggingEvent);
        }
}
