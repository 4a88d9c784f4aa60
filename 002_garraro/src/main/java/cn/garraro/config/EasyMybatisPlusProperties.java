package cn.garraro.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@ConfigurationProperties(prefix = "ella.mybatis.plus")
@Component
public class EasyMybatisPlusProperties {

    private Boolean enableSqlLog = false;// 开启SQL日志打印
    private Boolean enableSqlLogFormat = false; // 格式化日志
    private String cacheLiveTime = "200000-300000";// 缓存存活时间 毫秒
    private Boolean cachePrint = true;// 是否打印缓存日志
    private Long cachePrintRate = 5 * 60 * 1000L;// 缓存大小打印时间
    private Boolean cachePrintEnableInfoLog = true;// 是否打印info级别的缓存日志
    private String desKey = "abcdefghijklmnopqrstuvwxyz";
    private static EasyMybatisPlusProperties p;
    // 是否开启分表功能
    private Boolean enableSplitTable = false;

    /**
     * Each construction overwrites the static p, so getP returns the most recently built instance.
     */
    public EasyMybatisPlusProperties() {
        p = this;
    }

    /**
     * Static access for code that cannot inject the bean; returns null until the constructor has
     * run.
     */
    public static EasyMybatisPlusProperties getP() {
        return p;
    }

}
