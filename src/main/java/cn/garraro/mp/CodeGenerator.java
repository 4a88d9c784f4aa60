/*
 * Generates MyBatis-Plus entity, mapper, XML, service and controller sources for chosen MySQL
 * tables, asking on the console for the project path, base package, module layout and table names.
 * main passes four arguments to gen, which builds the data source, global, package, template and
 * strategy configs in that order, runs the generator, optionally renders an AOP log class from a
 * Velocity template, then exits the JVM. Prompts share one Scanner, so piped answers are consumed
 * in the order gen asks: project path, package, multi-module flag, tables.
 */
package cn.garraro.mp;

import cn.garraro.mp.base.controller.BaseController;
import cn.garraro.mp.base.entity.BaseEntity;
import cn.garraro.mp.base.mapper.Mapper;
import cn.garraro.mp.base.service.BaseService;
import cn.garraro.mp.base.service.BaseServiceImpl;

import cn.hutool.core.util.StrUtil;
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

public class CodeGenerator {

    /**
     * One reader for every prompt, so answers piped in all at once are each read in turn.
     */
    private static final Scanner CONSOLE = new Scanner(System.in);
    
    /**
     * Prints the prompt and returns the next whitespace-delimited token; a tip of "null" skips
     * prompting and returns null. An answer that is blank or the literal "null", or no input at
     * all, gives null when canNull is set and a MybatisPlusException otherwise.
     */
    public static String scanner(String tip, boolean canNull) {
        
        
        if("null".equals(tip) ) {
            return null;
        }
        System.out.println("请输入" + tip + "：");
        // hasNext guards against end of input, so a closed stream falls through to the canNull
        // check instead of throwing NoSuchElementException from next.
        if (CONSOLE.hasNext()) {
            String ipt = CONSOLE.next();
            if (StringUtils.isNotBlank(ipt) && !"null".equals(ipt)) {
                return ipt;
            }
        }
        if(canNull) {
            return null;
        }
        throw new MybatisPlusException("请输入正确的" + tip + "！");
    }

    /**
     * @param args host:port、数据库名、用户名、密码
     */
    public static void main(String[] args) {
        // The four values are host:port, database, user and password; fewer than four arguments
        // throws ArrayIndexOutOfBoundsException.
        gen(args[0], args[1], args[2], args[3]);
    }

    /**
     * Runs with Swagger annotations, the AOP log class and overwriting of existing files all
     * switched off.
     */
    public static void gen(String mysql, String db, String username, String password) {
            gen(mysql, db, username, password, false, false, false);
    }
    
    public static void gen(String mysql, String db, String username, String password, boolean enableSwagger, boolean aoplog, boolean fileOverride) {
        DataSourceConfig.Builder ds = new DataSourceConfig.Builder(
                "jdbc:mysql://" + mysql + "/" + db + "?autoReconnect=true&failOverReadOnly=false", username, password);
        DataSourceConfig dsc = ds.build();
        
        // 代码生成器
        AutoGenerator mpg = new AutoGenerator(dsc);
        
        // 全局配置
        String basePath = System.getProperty("user.dir");
        // Prints the working directory, which is used as the project directory when no path is
        // entered.
        System.out.println(basePath);
        
        String projectPath =  scanner("项目地址，输入null则默认当前项目地址：", true);
        // A null or blank answer falls back to the working directory, which also covers "null"
        // since scanner already turns it into null.
        String projectDir = (StringUtils.isBlank(projectPath) || "null".equals(projectPath) || null == projectPath) ? basePath : projectPath;
        
        
        // commentDate is set twice and the builder is left with the later value, today's date
        // already formatted as ISO yyyy-MM-dd.
        GlobalConfig.Builder globalConfig = new GlobalConfig.Builder()
                .author("Sample Dev [dev@mail.example]")
                .commentDate("yyyy-MM-dd HH:mm:ss")
                .commentDate(LocalDateTime.now().format(DateTimeFormatter.ISO_DATE))
                .dateType(DateType.ONLY_DATE)
                .outputDir(projectDir + "/src/main/java"); //生成的目录
        // Swagger annotations and overwriting of existing files are only turned on when the caller
        // asks for them.
        if(enableSwagger) {
            globalConfig.enableSwagger();
        }
        if(fileOverride) {
            globalConfig.fileOverride();
        }
        GlobalConfig gc = globalConfig.build();
        mpg.global(gc);
        
        String packegName = scanner("基础包名", false);//基础包名
        String mutileMoudle = scanner("是否多模块，1是、2否", false);//是否多模块
        // Any answer other than exactly "1" selects the single-module layout.
        boolean isMutileMoudle = mutileMoudle.equals("1");
        
        //添加模块信息
        Map<OutputFile, String> pathInfo = Maps.newHashMap();
        // Multi-module output swaps the last "web" in the project path for "dmo" or "service".
        // Example: /x/app-web with package a.b gives entities in
        // /x/app-dmo/src/main/java/a/b/entity. The controller has no entry here and stays under
        // the project's own outputDir.
        if(isMutileMoudle ) {
            // Splitting on the escaped dot turns the package into path segments, so a.b becomes
            // a/b.
            String[] split = packegName.split("\\.");
            String join = org.apache.commons.lang3.StringUtils.join(split, "/");
            // replaceLast changes only the final "web"; a path without one stays unchanged, so
            // every output lands in the project itself.
            String dmo = StrUtil.replaceLast(projectDir, "web", "dmo") + "/src/main/java/" + join;
            String service = StrUtil.replaceLast(projectDir, "web", "service") + "/src/main/java/" + join;
            pathInfo.put(OutputFile.entity, dmo + "/entity");                   
            pathInfo.put(OutputFile.mapper, dmo + "/mapper");                   
            // Mapper XML goes to the dmo module's resources folder rather than its Java source
            // tree.
            pathInfo.put(OutputFile.xml, StrUtil.replaceLast(projectDir, "web", "dmo") + "/src/main/resources/mapper");
            pathInfo.put(OutputFile.service, service + "/service");             
            pathInfo.put(OutputFile.serviceImpl, service + "/service/impl"); 
        }
        
        PackageConfig.Builder packageConfig = new PackageConfig.Builder()
                .parent(packegName); // 自定义包路径
        if(isMutileMoudle) {
            // pathInfo is only applied in multi-module mode, so single-module output follows the
            // parent package under outputDir.
            packageConfig.pathInfo(pathInfo);
        }
        mpg.packageInfo(packageConfig.build());

        // 自定义配置
        TemplateConfig.Builder templateConfig = new TemplateConfig.Builder()
                .controller("templates/Controller.java")
                .entity("templates/Entity.java")
                ;
        // Controller and entity use the custom templates found on the classpath under templates.
        mpg.template(templateConfig.build());
        // Table names come from one comma-separated answer; each generated class extends the
        // project's base type for its layer, and table and column names map underscores to camel
        // case, so user_info becomes UserInfo.
        StrategyConfig strategyConfig = new StrategyConfig.Builder()
                .addInclude(scanner("表名，多个英文逗号分割", false).split(","))// 设置需要生成的表名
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
        mpg.strategy(strategyConfig);
        // 生成代码
        mpg.execute();
        
        // The AOP log class goes under the project directory, not the module paths, and is written
        // only after generation has run.
        if(aoplog) {
            createAopLog(packegName, projectDir);
        }
        
        // Ends the JVM, so nothing after a gen call, tests included, ever runs.
        System.exit(0);
        
    }
    
    /**
     * Renders templates/AopLog.java.vm from the classpath with package as its only variable and
     * hands the resulting text to write2file.
     */
    private static void createAopLog(String packegName, String projectPath) {
        VelocityEngine velocityEngine = new VelocityEngine();
        velocityEngine.setProperty("resource.loader", "classpath");
        velocityEngine.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
        velocityEngine.init();
        // 获取模板
        Template template = velocityEngine.getTemplate("templates/AopLog.java.vm");
        // 设置数据
        VelocityContext ctx = new VelocityContext();
        ctx.put("package", packegName);
        // 输出
        StringWriter sw = new StringWriter();
        template.merge(ctx, sw);

        write2file(sw.toString(), projectPath, packegName);
    }
    
    /**
     * Writes the text to projectPath/src/main/java/<package path>/config/AopLog.java, so package
     * a.b gives a/b/config/AopLog.java; missing folders are created and an existing file is
     * replaced. IO errors are printed and swallowed, so generation still finishes.
     */
    private static void write2file(String str, String projectPath, String packegName) {
                    try {
                        packegName = packegName.replace(".", "/");
                        String filePath = projectPath + "/src/main/java/" + packegName + "/config/";
                        String fileName = "AopLog.java";
                        String file = filePath + fileName;
                        System.out.println(file);
                        File outFile = new File(file);
                        File fileParent = outFile.getParentFile();
                        if(!fileParent.exists()) {
                            fileParent.mkdirs();
                        }
                        // createNewFile does nothing when the file exists; the FileWriter opened
                        // next truncates it before writing.
                        outFile.createNewFile();
                        FileWriter writer = new FileWriter(file);
                        writer.write("");
                        writer.write(str);
                        writer.flush();
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                
            }
        
    
}
