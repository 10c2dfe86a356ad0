package com.zenvetra.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zenvetra.AgentTest;
import com.zenvetra.Enumerators;
import com.zenvetra.SendRequest;
import com.zenvetra.XmlCreator;
import com.zenvetra.db.NixJobsSQLiteConnector;
import com.zenvetra.db.NixSQLiteConnector;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.Arrays;

public class QueuedJobTest extends AgentTest {

	private static final String JOBS = Enumerators.JOBSTABLE.JOBS_NEW.toString();

	private static int closedPort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void wineMessageReachesTheServerAndLeavesTheQueue() throws Exception {
		new QueuedJob(XmlCreator.GetLogXml("download finished"), "DOWNLOADMSG", Enumerators.JOB_POLICY.WINE).send(null);

		assertNotNull(server.awaitMessage("download finished", 20000));
		assertTrue(eventually(() -> rows(NixJobsSQLiteConnector.getSqlConnector(), JOBS).isEmpty()));
	}

	@Test
	public void milkMessageReplacesTheQueuedOneOfItsName() throws Exception {
		useServer(closedPort());
		new QueuedJob("<Apps>old</Apps>", "AppUpdateMsg", Enumerators.JOB_POLICY.MILK).send(null);
		new QueuedJob("<Apps>new</Apps>", "AppUpdateMsg", Enumerators.JOB_POLICY.MILK).send(null);

		assertTrue(eventually(() -> rows(NixJobsSQLiteConnector.getSqlConnector(), JOBS)
				.equals(Arrays.asList("AppUpdateMsg|<Apps>new</Apps>|SCHEDULED|0"))));
	}

	@Test
	public void deniedMessageIsRetriedAndDroppedAtTheSixteenthDenial() throws Exception {
		server.setJobStatus(500);
		new QueuedJob(XmlCreator.GetLogXml("denied"), "Log", Enumerators.JOB_POLICY.WINE).send(null);

		assertTrue(eventually(() -> rows(NixJobsSQLiteConnector.getSqlConnector(), JOBS)
				.equals(Arrays.asList("Log|" + XmlCreator.GetLogXml("denied") + "|SCHEDULED|1"))));
		for (int i = 0; i < 14; i++) {
			SendRequest.processQueuedJobs();
		}
		assertTrue(eventually(() -> rows(NixJobsSQLiteConnector.getSqlConnector(), JOBS).get(0).endsWith("|15")));
		SendRequest.processQueuedJobs();
		assertTrue(eventually(() -> rows(NixJobsSQLiteConnector.getSqlConnector(), JOBS).isEmpty()));
		assertEquals(16, server.messages().size());
	}

	@Test
	public void specialMessagesOfOneNameGoAsOne() throws Exception {
		// Queued as send() queues them, then sent in one pass.
		new QueuedJob("<Entry number=\"1\"/>", "SMSLOGS", Enumerators.JOB_POLICY.WINE, true, 10L).enqueue();
		new QueuedJob("<Entry number=\"2\"/>", "SMSLOGS", Enumerators.JOB_POLICY.WINE, true, 20L).enqueue();
		SendRequest.processQueuedJobs();

		assertNotNull(server.awaitMessage("<Entry number=\"1\"/><Entry number=\"2\"/>", 20000));
		assertTrue(eventually(() -> rows(NixSQLiteConnector.getSqlConnector(), "specialnixjob").isEmpty()));
		assertEquals(server.messages().toString(), 1, server.messages().size());
	}
}
