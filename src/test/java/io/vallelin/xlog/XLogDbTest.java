/*
 * Tests the exception-log and log DAOs of the database AndroidXDK opens, and checks that signing
 * in through Host opens a new database. Each test gets the database through open(). Every DAO call
 * goes through off(), which hands it to the single worker made in setUp and blocks for the result.
 * exception() and log() build rows, and byId() picks a log out of a result list.
 */
package io.vallelin.xlog;

import com.facebook.FacebookAccount;
import com.jalderen.jalderen.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.vallelin.locs.xdk.initialize.AndroidXDK;
import io.vallelin.xlog.data.ExceptionLog;
import io.vallelin.xlog.data.LogBody;
import io.vallelin.xlog.persistence.XLogDb;
import io.vallelin.xlog.persistence.exceptionlog.ExceptionLogDao;
import io.vallelin.xlog.persistence.log.LogDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The XLog store on the database AndroidXDK opens. AndroidXDK builds it without
 * allowMainThreadQueries, so every query runs on a worker thread, as the app must run them.
 */
@RunWith(RobolectricTestRunner.class)
public class XLogDbTest {

    /**
     * A single thread, so the work passed to off() runs in the order it is submitted; it is made
     * again for each test.
     */
    private ExecutorService worker;

    @Before
    public void setUp() {
        worker = Executors.newSingleThreadExecutor();
    }

    @After
    public void tearDown() {
        worker.shutdownNow();
    }

    @Test
    public void exceptionLogsReplaceAndAreFoundByFlagsAndWholeMessage() throws Exception {
        final ExceptionLogDao dao = open().exceptionLogDao();
        final List<ExceptionLog> rows = off(new Callable<List<ExceptionLog>>() {
            @Override
            public List<ExceptionLog> call() {
                dao.insert(exception(1, true, true, "first"));
                // The test expects this second row with id 1 to replace the first one.
                dao.insert(exception(1, true, true, "NullPointerException: boom"));
                dao.insert(exception(0, true, true, "IllegalStateException"));
                dao.insert(exception(0, true, true, "OutOfMemoryError"));
                dao.insert(exception(0, true, false, "caught fatal"));
                dao.insert(exception(0, false, false, "warning"));
                // Three rows are both fatal and uncaught: the replaced id 1 row,
                // IllegalStateException and OutOfMemoryError, hence the expected size of 3.
                return dao.getExceptionLogs(10, true, true);
            }
        });
        assertEquals(3, rows.size());
        for (ExceptionLog row : rows) {
            assertTrue(row.isFatal() && row.isUncaught());
        }
        ExceptionLog replaced = off(new Callable<ExceptionLog>() {
            @Override
            public ExceptionLog call() {
                // Differs from the stored error only in letter case; the test expects the whole
                // message to match, while "boom" alone (below) finds nothing.
                return dao.getExceptionLog("nullpointerexception: BOOM");
            }
        });
        assertEquals(1, replaced.getId());
        assertEquals("NullPointerException: boom", replaced.getError());

        // Expected: 2 rows under a limit of 2, 1 fatal but caught, 1 with neither flag, and 1
        // fatal uncaught row left after two of the three are deleted.
        assertEquals(Arrays.asList(2, 1, 1, 1), off(new Callable<List<Integer>>() {
            @Override
            public List<Integer> call() {
                int limited = dao.getExceptionLogs(2, true, true).size();
                int caught = dao.getExceptionLogs(10, true, false).size();
                int neither = dao.getExceptionLogs(10, false, false).size();
                dao.deleteExceptionLogs(dao.getExceptionLogs(10, true, true).subList(0, 2));
                return Arrays.asList(limited, caught, neither, dao.getExceptionLogs(10, true, true).size());
            }
        }));
        assertNull(off(new Callable<ExceptionLog>() {
            @Override
            public ExceptionLog call() {
                return dao.getExceptionLog("boom");
            }
        }));
    }

    @Test
    public void logsIgnoreARepeatedKeyAndAreReadThroughSingles() throws Exception {
        final LogDao dao = open().logDao();
        List<LogBody> logs = off(new Callable<List<LogBody>>() {
            @Override
            public List<LogBody> call() {
                dao.insertLog(log(1, "kept"));
                // The test expects this repeated id 1 to be ignored, so "kept" stays.
                dao.insertLog(log(1, "ignored"));
                dao.insertLog(log(0, "second"));
                dao.insertLog(log(0, "third"));
                // getLogs answers with a Single, and blockingGet waits for its value here on the
                // worker thread.
                return dao.getLogs(10).blockingGet();
            }
        });
        assertEquals(3, logs.size());
        assertEquals("kept", byId(logs, 1).getMessage());

        // Expected: 2 rows under a limit of 2, a count of 3, "changed" after id 1 is updated, and
        // 1 row left after two are deleted.
        assertEquals(Arrays.<Object>asList(2, 3L, "changed", 1L), off(new Callable<List<Object>>() {
            @Override
            public List<Object> call() {
                int limited = dao.getLogs(2).blockingGet().size();
                long count = dao.getLogsCount().blockingGet();
                dao.updateLog(log(1, "changed"));
                String changed = byId(dao.getLogs(10).blockingGet(), 1).getMessage();
                List<LogBody> all = dao.getLogs(10).blockingGet();
                dao.deleteLogs(all.subList(0, 2));
                return Arrays.<Object>asList(limited, count, changed, dao.getLogsCount().blockingGet());
            }
        }));
    }

    @Test
    public void homeScreenOpensTheDatabase() throws Exception {
        // Kept so the test can show that signing in gives a different database instance.
        XLogDb before = AndroidXDK.getDatabase();
        // The signed-in account is cleared in finally even if sign-in throws, so later tests never
        // see it.
        FacebookAccount.setSignedInAccount(new FacebookAccount("100701", "Dana Log", "dana.log@example.com",
                "female", "03/02/1990", 0xFF90A4AE));
        try {
            Host.server().addUser("fb-token-100701", "danalog", "Dana Log", "dana.log@example.com", "1990-03-02",
                    "METRIC", 40.0, -74.0, null);
            Host.signIn(40.0, -74.0);
        } finally {
            FacebookAccount.setSignedInAccount(null);
        }
        final XLogDb opened = AndroidXDK.getDatabase();
        assertNotNull(opened);
        assertNotSame(before, opened);
        // A freshly opened database holds no logs.
        assertEquals(0L, (long) off(new Callable<Long>() {
            @Override
            public Long call() {
                return opened.logDao().getLogsCount().blockingGet();
            }
        }));
    }

    private static XLogDb open() {
        // AndroidXDK is initialized with the Robolectric application before its database is read.
        AndroidXDK.initialize(RuntimeEnvironment.getApplication());
        return AndroidXDK.getDatabase();
    }

    private static LogBody byId(List<LogBody> rows, long id) {
        for (LogBody row : rows) {
            if (row.getId() == id) {
                return row;
            }
        }
        // Fails the test instead of returning null when no row has the id.
        throw new AssertionError("no log " + id);
    }

    /** Runs the work on the worker thread and returns its result. */
    private <T> T off(Callable<T> work) throws Exception {
        // get() blocks the test thread until the work ends and rethrows any failure wrapped in an
        // ExecutionException.
        return worker.submit(work).get();
    }

    private static ExceptionLog exception(long id, boolean fatal, boolean uncaught, String error) {
        ExceptionLog row = new ExceptionLog();
        row.setId(id);
        row.setFatal(fatal);
        row.setUncaught(uncaught);
        row.setError(error);
        return row;
    }

    private static LogBody log(long id, String message) {
        LogBody row = new LogBody();
        row.setId(id);
        row.setMessage(message);
        return row;
    }
}
