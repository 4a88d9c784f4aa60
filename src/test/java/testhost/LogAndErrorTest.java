/*
 * Checks the logging and error parts of the library through the running context: the @LogRecord
 * aspect and its callbacks, the SQL statement log written by p6spy, and the mapping of exceptions
 * to response codes in the web layer. Trace id, user context and the SQL print switch are set
 * through static setters and reset after each test, so no test sees another's values. The
 * recording callback keeps every record across tests, so tests count from its size at their start
 * rather than from zero.
 */
package testhost;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.garraro.exception.EllaException;
import cn.garraro.log.SystemLog;
import cn.garraro.log.aop.LogRecord;
import cn.garraro.log.aop.LogRecordAspect;
import cn.garraro.util.SqlPrinterUtil;
import cn.garraro.vo.Operator;
import cn.garraro.vo.TraceId;
import cn.garraro.vo.UserContext;

import com.p6spy.engine.spy.P6DataSource;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.aop.aspectj.annotation.AspectJProxyFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

@SpringBootTest
@ExtendWith(OutputCaptureExtension.class)
class LogAndErrorTest {

    @Autowired
    private TestBeans.Recorded recorded;

    @Autowired
    private TestBeans.RecordingLogCallback callback;

    /**
     * Injected so it can be attached by hand to a proxy built outside the container.
     */
    @Autowired
    private LogRecordAspect aspect;

    /**
     * Wrapped in a P6DataSource in the SQL log test so that statements pass through p6spy.
     */
    @Autowired
    private DataSource dataSource;

    @Autowired
    private WebApplicationContext context;

    @AfterEach
    void clear() {
        // Clears every value the tests set, so a trace id, operator or print switch from one test
        // can't reach the next.
        TraceId.clear();
        UserContext.clear();
        SqlPrinterUtil.getInstance().clear();
    }

    @Test
    void logRecordReachesLogCallbacks() throws Exception {
        // Sets the trace id and operator that the aspect is expected to copy into the record as
        // bizNo and operator.
        TraceId.set("trace-7");
        UserContext.set(new Operator(1L, "alice"));
        // Records from earlier tests stay in the list, so the new record is found at index before.
        int before = callback.records.size();
        assertThat(recorded.delete(7L)).isEqualTo(7L);
        assertThat(callback.records).hasSize(before + 1);
        SystemLog log = callback.records.get(before);
        // The content expression joins 'delete ' with the id argument, giving delete 7.
        assertThat(log.getContent()).isEqualTo("delete 7");
        assertThat(log.getBizNo()).isEqualTo("trace-7");
        assertThat(log.getOperator().getName()).isEqualTo("alice");
        // delete sleeps 20 ms, so the measured time must be at least 20.
        assertThat(log.getExcuteTime()).isGreaterThanOrEqualTo(20);

        // The exception reaches the caller unchanged, with its message and code 404 kept. The size
        // check after it expects no record to be added for the failed call.
        assertThatThrownBy(recorded::fail).isInstanceOf(EllaException.class).hasMessage("no such gadget")
                .hasFieldOrPropertyWithValue("code", 404);
        assertThat(callback.records).hasSize(before + 1);
    }

    /**
     * An interface, so AspectJProxyFactory builds a JDK interface proxy. The annotation sits only
     * on the implementing class's method.
     */
    interface Remover {
        Long remove(Long id);
    }

    static class BookRemover implements Remover {
        @LogRecord(content = "'remove ' + #id")
        public Long remove(Long id) {
            return id;
        }
    }

    @Test
    void logRecordReachedThroughAnInterfaceProxyIsLogged() {
        // The proxy is built outside the container with the aspect bean added by hand. The aspect
        // must find @LogRecord on the target's method even though the call comes in through the
        // interface.
        AspectJProxyFactory factory = new AspectJProxyFactory(new BookRemover());
        factory.addAspect(aspect);
        Remover proxy = factory.getProxy();
        int before = callback.records.size();
        assertThat(proxy.remove(9L)).isEqualTo(9L);
        assertThat(callback.records.get(before).getContent()).isEqualTo("remove 9");
    }

    @Test
    void p6spyLogsEachStatementAsJsonUnlessHeartbeatOrNoPrint(CapturedOutput output) {
        // Wrapping the data source in P6DataSource routes each statement through p6spy, and its
        // log lines are read from the captured standard out.
        JdbcTemplate jdbc = new JdbcTemplate(new P6DataSource(dataSource));
        TraceId.set("sql-trace");
        jdbc.queryForObject("select 2", Integer.class);
        // Each logged statement is expected as JSON holding the SQL text and the current trace id
        // under requestId.
        assertThat(output.getOut()).contains("\"sql\":\"select 2\"").contains("\"requestId\":\"sql-trace\"");
        // The test treats select 1 as a heartbeat query, which is expected to stay out of the log.
        jdbc.queryForObject("select 1", Integer.class);
        // After noPrint, the next statement must not be logged either. The @AfterEach step calls
        // clear so the switch does not carry into other tests.
        SqlPrinterUtil.noPrint();
        jdbc.queryForObject("select 3", Integer.class);
        assertThat(output.getOut()).doesNotContain("\"sql\":\"select 1\"").doesNotContain("\"sql\":\"select 3\"");
    }

    @Test
    void exceptionHandleMapsExceptionsToCodes() throws Exception {
        // Built on the full web context, so the library's exception handler sees what
        // ErrorController throws.
        MockMvc mvc = MockMvcBuilders.webAppContextSetup(context).build();
        // Each type makes ErrorController throw one kind of exception. An EllaException keeps its
        // own code, 4100, while the others map to fixed codes.
        mvc.perform(get("/test/error").param("type", "ella")).andExpect(jsonPath("$.code").value(4100));
        mvc.perform(get("/test/error").param("type", "argument")).andExpect(jsonPath("$.code").value(400));
        mvc.perform(get("/test/error").param("type", "null")).andExpect(jsonPath("$.code").value(4001));
        mvc.perform(get("/test/error").param("type", "duplicate")).andExpect(jsonPath("$.code").value(10001));
        // A thrown BadSqlGrammarException and a real insert with a 65-character name both map to
        // 5001 with a database message rather than the driver's text.
        mvc.perform(get("/test/error").param("type", "sql")).andExpect(jsonPath("$.code").value(5001))
                .andExpect(jsonPath("$.desc").value("数据库sql执行异常"));
        mvc.perform(get("/test/error").param("type", "insert")).andExpect(jsonPath("$.code").value(5001))
                .andExpect(jsonPath("$.desc").value("数据库sql执行异常"));
        // Any other exception gives 500, with its own message as desc.
        mvc.perform(get("/test/error").param("type", "other")).andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.desc").value("other"));
        // The mapping accepts only GET, so a POST gets a desc telling the caller to use GET.
        mvc.perform(post("/test/error")).andExpect(jsonPath("$.desc").value("不支持POST的请求操作，请更换GET"));
    }
}
