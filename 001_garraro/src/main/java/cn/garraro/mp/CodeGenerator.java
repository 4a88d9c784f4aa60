package cn.garraro.mp;

import cn.garraro.mp.base.controller.BaseController;
import cn.garraro.mp.base.entity.BaseEntity;
import cn.garraro.mp.base.mapper.Mapper;
import cn.garraro.mp.base.service.BaseService;
import cn.garraro.mp.base.service.BaseServiceImpl;

import com.baomidou.mybatisplus.core.exceptions.MybatisPlusException;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.generator.AutoGenerator;
import com.baomidou.mybatisplus.generator.config.DataSourceConfig;
import com.baomidou.mybatisplus.generator.config.GlobalConfig;
import com.baomidou.mybatisplus.generator.config.OutputFile;
import com.baomidou.mybatisplus.generator.config.PackageConfig;
import com.baomidou.mybatisplus.generator.config.StrategyConfig;
import com.baomidou.mybatisplus.generator.config.TemplateConfig;
import com.baomidou.mybatisplus.generator.config.rules.DateType;
import com.baomidou.mybatisplus.generator.config.rules.NamingStrategy;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Scanner;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

//代码生成器，调用 gen 方法后按控制台提示输入项目地址、包名和表名，自动生成到对应项目目录中
public class CodeGenerator {

    /**
     * <p>
     * 读取控制台内容
     * </p>
     */
    public static String scanner(String tip, boolean canNull) {
        // A tip of literally "null" skips the prompt and returns null.
        if ("null".equals(tip)) {
            return null;
        }
        // scanner.next reads one whitespace-delimited token, so an answer cannot contain spaces.
        Scanner scanner = new Scanner(System.in);
        StringBuilder help = new StringBuilder();
        help.append("请输入" + tip + "：");
        System.out.println(help.toString());
        if (scanner.hasNext()) {
            String ipt = scanner.next();
            // A blank answer or the word null falls through to the canNull check.
            if (StringUtils.isNotBlank(ipt) && !"null".equals(ipt)) {
                return ipt;
            }
        }
        if (canNull){
            return null;
        }
        // A required value that is missing aborts generation with an exception.
        throw new MybatisPlusException("请输入正确的" + tip + "！");
    }

    public static void main(String[] args){

    }

    public static void gen(String mysql, String db, String username, String password) {
        gen(mysql, db, username, password, false, false, false);
    }

    public static void gen(String mysql, String db, String username, String password, boolean enableSwagger, boolean aoplog, boolean fileOverride) {
        // 1、创建代码生成器
        DataSourceConfig.Builder ds = new DataSourceConfig.Builder("jdbc:mysql://" + mysql + "/" + db +
                "?autoReconnect=true&failOverReadOnly=false",
                username, password);
        DataSourceConfig dsc = ds.build();
        AutoGenerator mpg = new AutoGenerator(dsc);

        System.out.println(System.getProperty("user.dir"));
        // Answering null keeps the working directory printed above as the project root.
        String projectPath = scanner("项目地址，输入null则默认当前项目地址：", true);
        String projectDir = ((StringUtils.isBlank(projectPath) || "null".equals(projectPath)) || null == projectPath)?
                System.getProperty("user.dir") :
                projectPath;

        // 2、全局配置
        GlobalConfig.Builder openDir = new GlobalConfig.Builder()
                .author("Code Author [author@codegen.example]")
                .commentDate("yyyy-MM-dd HH:mm:ss")
                .commentDate(LocalDateTime.now().format(DateTimeFormatter.ISO_DATE))
                .dateType(DateType.ONLY_DATE).outputDir(projectDir + "/src/main/java");
        if (enableSwagger){
            openDir.enableSwagger();
        }
        if (fileOverride) {
            openDir.fileOverride();
        }
        GlobalConfig gc = openDir.build();
        mpg.global(gc);

        // 3、包配置
        /**
         * 输入参数
         */
        String packegName = scanner("基础包名", false);
        String mutileMoudle = scanner("是否多模块，1是、2否", false);
        // Only the exact answer 1 selects multi-module. Any other answer means single-module.
        boolean isMutileMoudle = mutileMoudle.equals("1");

        /**
         * entity、mapper等生成路径配置
         */
        Map<OutputFile, String> pathInfo = Maps.newHashMap();
        if (isMutileMoudle) {
            // A dotted package becomes a backslash path. For example, com.foo.bar becomes
            // com\foo\bar.
            String[] split = packegName.split("\\.");
            String join = org.apache.commons.lang3.StringUtils.join(split, "\\");
            // The dmo and service module roots come from replacing every "web" in the project
            // path. For example, /work/app-web becomes /work/app-dmo and /work/app-service.
            String dmo = projectDir.replace("web", "dmo") + "/src/main/java/" + join;
            String service = projectDir.replace("web", "service") + "/src/main/java/" + join;
            pathInfo.put(OutputFile.entity, dmo + "/entity");
            pathInfo.put(OutputFile.mapper, dmo + "/mapper");
            // Mapper XML goes under the dmo module's resources, not under the Java package path.
            pathInfo.put(OutputFile.xml, projectDir.replace("web", "dmo") + "/src/main/resources/mapper");
            pathInfo.put(OutputFile.service, service + "/service");
            pathInfo.put(OutputFile.serviceImpl, service + "/service/impl");
        } else {
            pathInfo.put(OutputFile.xml, projectDir + "/src/main/resources/mapper");
        }

        PackageConfig.Builder b = new PackageConfig.Builder()
                .parent(packegName);

        /**
         * 启用多模块
         */
        if (isMutileMoudle){
            // Output paths are overridden only in multi-module mode.
            b.pathInfo(pathInfo);
        }

        mpg.packageInfo(b.build());

        // 自定义模板
        TemplateConfig.Builder bb = new TemplateConfig.Builder()
                .controller("templates/Controller.java")
                .entity("templates/Entity.java");
        mpg.template(bb.build());

        // 4、策略配置
        StrategyConfig build = new StrategyConfig.Builder()
                .addInclude(scanner("表名，多个英文逗号分割", false).split(","))
                .controllerBuilder()
                .enableRestStyle()
                .enableHyphenStyle()
                .superClass(BaseController.class)
                .entityBuilder()
                .columnNaming(NamingStrategy.underline_to_camel)
                .enableLombok()
                .enableTableFieldAnnotation()
                .naming(NamingStrategy.underline_to_camel)
                .superClass(BaseEntity.class)
                .serviceBuilder()
                .superServiceClass(BaseService.class)
                .superServiceImplClass(BaseServiceImpl.class)
                .mapperBuilder()
                .superClass(Mapper.class)
                .build();

        mpg.strategy(build);
        // 5、执行
        mpg.execute();

        // The AOP log class is written after table generation and before the process exits.
        if (aoplog) {
            createAopLog(packegName, projectDir);
        }

        // 6、退出
        System.exit(0);
    }

    /**
     * 生成切面日志类
     *
     * @param packegName
     * @param projectPath
     */
    private static void createAopLog(String packegName, String projectPath) {
        VelocityEngine ve = new VelocityEngine();
        // Templates are loaded from the classpath, so templates/AopLog.java.vm must be packaged
        // with this class.
        ve.setProperty("resource.loader", "classpath");
        ve.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
        ve.init();
        Template t = ve.getTemplate("templates/AopLog.java.vm");
        VelocityContext ctx = new VelocityContext();
        // The template receives only the base package, as $package.
        ctx.put("package", packegName);
        StringWriter sw = new StringWriter();
        t.merge(ctx, sw);
        write2file(sw.toString(), projectPath, packegName);
    }

    private static void write2file(String content, String projectPath, String packegName){
        try {
            // 给定的路径不存在，则创建
            packegName = packegName.replace(".", "/");
            String filePath = projectPath + "/src/main/java/" + packegName + "/config/";
            String fileName = "AopLog.java";
            String file = filePath + fileName;
            System.out.println(file);

            File f = new File(file);
            File fileParent = f.getParentFile();
            if(!fileParent.exists()){
                fileParent.mkdirs();
            }

            // createNewFile leaves an existing file in place, but FileWriter truncates it. An
            // existing AopLog.java is therefore replaced whether or not fileOverride was set.
            f.createNewFile();
            FileWriter writer = new FileWriter(file);
            writer.write("");
            writer.write(content);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            // Write failures are only printed, and gen still goes on to System.exit.
            e.printStackTrace();
        }
    }

}
