/*
 * End-to-end tests of CodeGenerator against a local MySQL database. The gen_order table is created
 * once, and then each test drives the generator through run with scripted answers and checks what
 * it writes under a JUnit temporary directory. The answers are the project path, the base package,
 * a layout choice ("2" in the single-module test, "1" in the multi-module one) and the table name.
 * The single-module test also compiles the generated sources against the test classpath.
 */
package testhost;

import static org.assertj.core.api.Assertions.assertThat;

import cn.garraro.mp.CodeGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs CodeGenerator.main in a child JVM, since gen ends with System.exit, and answers its prompts
 * one at a time as a user at the console would.
 */
class CodeGeneratorTest {

    /**
     * Under Maven Surefire the full test classpath is in surefire.test.class.path; otherwise
     * java.class.path is used. The child JVM and the compiler both use it.
     */
    private static final String CLASSPATH = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));

    @TempDir
    Path dir;

    @BeforeAll
    static void createTable() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/garraro", "garraro", "garraro")) {
            // IF NOT EXISTS keeps repeated runs against the same database from failing.
            connection.createStatement().execute("CREATE TABLE IF NOT EXISTS gen_order (id VARCHAR(32) PRIMARY KEY,"
                    + " order_no VARCHAR(32) COMMENT '订单号', amount DECIMAL(10, 2), created_at DATETIME)");
        }
    }

    private String run(String... answers) throws Exception {
        // Merging stderr into stdout lets a single reader drain both, so error text also lands in
        // the returned output.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", CLASSPATH,
                CodeGenerator.class.getName(), "localhost:3306", "garraro", "garraro", "garraro").redirectErrorStream(true).start();
        Deque<String> pending = new ArrayDeque<>(Arrays.asList(answers));
        StringBuilder output = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
                Writer input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            String line;
            // Reading until readLine returns null drains all output before waitFor, so the child
            // cannot stall on a full pipe.
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                // Each prompt line beginning with 请输入 gets the next answer. Once the answers run
                // out, stdin is closed, so the child sees end of input instead of blocking on a
                // read.
                if (line.startsWith("请输入")) {
                    if (pending.isEmpty()) {
                        input.close();
                    } else {
                        input.write(pending.poll() + "\n");
                        input.flush();
                    }
                }
            }
        }
        // Fails if the child has not exited within two minutes after its output closed.
        assertThat(process.waitFor(2, TimeUnit.MINUTES)).isTrue();
        return output.toString();
    }

    private static String read(Path file) throws Exception {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    @Test
    void singleModuleGenerationExtendsTheBaseClassesAndCompiles() throws Exception {
        Path project = dir.resolve("shop");
        run(project.toString(), "com.demo", "2", "gen_order");
        Path base = project.resolve("src/main/java/com/demo");
        assertThat(read(base.resolve("entity/GenOrder.java"))).contains("class GenOrder extends BaseEntity<GenOrder>")
                .contains("private String orderNo;").doesNotContain("private String id;");
        assertThat(read(base.resolve("mapper/GenOrderMapper.java"))).contains("extends Mapper<GenOrder>");
        assertThat(read(base.resolve("service/IGenOrderService.java"))).contains("extends BaseService<GenOrder>");
        assertThat(read(base.resolve("service/impl/GenOrderServiceImpl.java"))).contains("extends BaseServiceImpl<GenOrderMapper, GenOrder>");
        assertThat(read(base.resolve("controller/GenOrderController.java"))).contains("extends BaseController<IGenOrderService, GenOrder>");

        List<String> sources;
        try (Stream<Path> files = Files.walk(base)) {
            sources = files.filter(file -> file.toString().endsWith(".java")).map(Path::toString).collect(Collectors.toList());
        }
        // Exactly the five files asserted above, with no extra sources.
        assertThat(sources).hasSize(5);
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        File classes = Files.createDirectories(dir.resolve("classes")).toFile();
        String[] arguments = Stream.concat(Stream.of("-cp", CLASSPATH, "-d", classes.getPath()), sources.stream())
                .toArray(String[]::new);
        // Null streams make the compiler use the standard streams; a result of 0 means every
        // generated file compiled.
        assertThat(compiler.run(null, null, null, arguments)).isZero();
    }

    @Test
    void multiModuleGenerationPutsTheEntityInTheDmoModule() throws Exception {
        Path web = dir.resolve("shop-web");
        run(web.toString(), "com.demo", "1", "gen_order");
        // The web path's sibling directories shop-dmo and shop-service receive the entity and the
        // service interface.
        assertThat(dir.resolve("shop-dmo/src/main/java/com/demo/entity/GenOrder.java")).exists();
        assertThat(dir.resolve("shop-service/src/main/java/com/demo/service/IGenOrderService.java")).exists();
    }

    @Test
    void blankRequiredAnswerStopsWithTheGeneratorsMessage() throws Exception {
        // Only the path is answered, so at the base-package prompt stdin is closed and the
        // generator prints its error.
        assertThat(run(dir.toString())).contains("请输入正确的基础包名！");
    }
}
