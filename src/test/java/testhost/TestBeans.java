/*
 * Spring beans the tests call to reach the library: an @EllaAsync method, two @LogRecord methods,
 * a LogCallback that collects records, and a controller that throws a chosen exception.
 * RecordingLogCallback is one singleton for every test that shares the context, so its list grows
 * across tests.
 */
package testhost;

import cn.garraro.exception.EllaException;
import cn.garraro.log.LogCallback;
import cn.garraro.log.SystemLog;
import cn.garraro.log.aop.LogRecord;
import cn.garraro.thread.annotation.EllaAsync;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.dao.DuplicateKeyException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Beans that the tests call the library through.
 */
class TestBeans {

    @Component
    static class AsyncWorker {

        @EllaAsync
        public CompletableFuture<String> threadName() {
            // Returns the name of the thread it ran on, so the test can tell which pool ran it.
            return CompletableFuture.completedFuture(Thread.currentThread().getName());
        }
    }

    @Component
    static class Recorded {

        @LogRecord(content = "'delete ' + #id")
        public Long delete(Long id) throws InterruptedException {
            // The 20 ms pause gives the log record an execution time of at least 20.
            Thread.sleep(20);
            return id;
        }

        @LogRecord(content = "'fail'")
        public void fail() {
            // Throws with code 404 so the test can check that the exception passes through the
            // aspect intact.
            throw new EllaException("no such gadget", 404);
        }
    }

    @Component
    static class RecordingLogCallback implements LogCallback {

        /**
         * A thread-safe list that keeps every record passed to callback, in arrival order.
         */
        final List<SystemLog> records = new CopyOnWriteArrayList<>();

        @Override
        public void callback(SystemLog log) {
            records.add(log);
        }
    }

    @RestController
    static class ErrorController {

        @GetMapping("/test/error")
        public String error(String type) throws Exception {
            // A request without type reaches the switch with null, which throws
            // NullPointerException before any case is tried.
            switch (type) {
                case "ella":
                    throw new EllaException("custom", 4100);
                case "argument":
                    throw new IllegalArgumentException("bad");
                case "null":
                    throw new NullPointerException();
                case "duplicate":
                    throw new DuplicateKeyException("duplicate");
                case "insert":
                    // Inserts a name of 65 x characters through the entity's own insert, a real
                    // database call that the test expects to fail.
                    return String.valueOf(TestUser.of(String.join("", Collections.nCopies(65, "x")), 1).insert());
                case "sql":
                    // Built by hand from an SQL text and a cause, so no database is touched.
                    throw new BadSqlGrammarException("insert", "INSERT INTO missing (id) VALUES (?)", new SQLException("Table 'missing' doesn't exist"));
                default:
                    throw new Exception("other");
            }
        }
    }
}
