/*
 * Drives LoggerUtil and CDSPRollingFileAppender through real log4j loggers that write into a
 * temporary folder. The appender is expected to write to the configured name plus a dot and the
 * current date as yyyy_MM_dd. On the first event after the date changes it should move to the
 * current date's file, and it should stay on the old file when the new one cannot be opened.
 */
package com.hp.cdsplus.util.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.xml.transform.TransformerException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggerUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void closeAppenders() {
		// resetConfiguration closes and detaches every appender, so no test's file stays open or
		// receives events from another test.
		LogManager.resetConfiguration();
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private File today(String base) {
		return new File(base + "." + new SimpleDateFormat("yyyy_MM_dd").format(new Date()));
	}

	private static Logger loggerOn(File earlier, String name) throws Exception {
		CDSPRollingFileAppender appender = new CDSPRollingFileAppender();
		appender.setLayout(new PatternLayout("%m%n"));
		// Opening the appender directly on a file with an earlier date means the next event meets
		// a date change. Append is on and buffering is off, so each event is on disk by the time
		// the test reads the file.
		appender.setFile(earlier.getPath(), true, false, 0);
		Logger logger = Logger.getLogger(name);
		logger.addAppender(appender);
		return logger;
	}

	@Test
	public void writesMessagesAndTracesToTodaysFile() throws Exception {
		String base = new File(tmp.getRoot(), "importer.log").getPath();
		Properties props = new Properties();
		props.setProperty("log4j.rootLogger", "DEBUG, R");
		props.setProperty("log4j.appender.R", CDSPRollingFileAppender.class.getName());
		props.setProperty("log4j.appender.R.File", base);
		props.setProperty("log4j.appender.R.layout", PatternLayout.class.getName());
		props.setProperty("log4j.appender.R.layout.ConversionPattern", "%p %m%n");
		// The File property gives only the base name, and the events are read back from the dated
		// file beside it.
		PropertyConfigurator.configure(props);

		LoggerUtil.debug("one");
		LoggerUtil.warn("two");
		LoggerUtil.error("three");
		LoggerUtil.logStackTrace(new TransformerException("bad sheet"));

		String log = read(today(base));
		// With the pattern %p %m%n each line is the level and the message, and logStackTrace adds
		// the exception's trace after its message.
		assertTrue(log, log.startsWith("DEBUG one\nWARN two\nERROR three\nERROR bad sheet\n"
				+ "javax.xml.transform.TransformerException: bad sheet\n"));
		assertTrue(log, log.contains("at " + getClass().getName()));
	}

	@Test
	public void rollsAnEarlierDatesFileToTodaysOnTheNextEvent() throws Exception {
		String base = new File(tmp.getRoot(), "roll.log").getPath();
		File earlier = new File(base + ".2000_01_01");
		Logger logger = loggerOn(earlier, "roll");

		logger.error("next day");

		assertEquals("", read(earlier));
		assertEquals("next day\n", read(today(base)));
	}

	@Test
	public void keepsWritingToTheEarlierFileWhenTodaysCannotBeOpened() throws Exception {
		String base = new File(tmp.getRoot(), "stuck.log").getPath();
		File earlier = new File(base + ".2000_01_01");
		// A directory at today's path makes opening that file fail.
		assertTrue(today(base).mkdir());
		Logger logger = loggerOn(earlier, "stuck");

		logger.error("one");
		logger.error("two");

		assertEquals("one\ntwo\n", read(earlier));
	}
}
