package cn.garraro.config;

import com.baomidou.mybatisplus.annotation.IdType;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Lombok generates the accessors Spring uses to bind properties under ella.mybatis.plus.
 */
@Data
@ConfigurationProperties(prefix = "ella.mybatis.plus")
@Component
public class EasyMybatisPlusProperties {
    /**
     * 是否打印sql日志
     */
    private Boolean enableSqlLog = false;

    /**
     * 是否格式化显示日志
     */
    private Boolean enableSqlLogFormat = false;


    /**
     * 设置缓存存活时间  【设置为空 则关闭缓存】
     * 值可以为 200000  | 1000-30000
     * example:
     * 200000当值为200000时 缓存最大存活时间为200000 ms
     * "1000-30000" 当值为1000-30000时 在1000-30000 ms之间随机分布
     */
    private String cacheLiveTime = "200000-300000";

    /**
     * 是否显示缓存状态
     * @see #cachePrintRate
     */
    private Boolean cachePrint = true;

    /**
     * 设置状态显示间隔时间
     * @see #cachePrint
     */
    private Long cachePrintRate = (long) 1000 * 60 * 5;

    /** cachePrintEnableInfoLog 是否开启缓存属性打印日志
     * true 默认打印
     * false 默认关闭缓存属性打印日志
     * 如果不想打印日志则将值改为false
     */
    private Boolean cachePrintEnableInfoLog = true;

    /**
     * idType  为全局生成ID的策略
     */
    private IdType idType = IdType.ASSIGN_ID;

    /**
     * desKey des加密、解密的key，没有内置值，须在 ella.mybatis.plus.des-key 中设置
     */
    private String desKey;

    /**
     * 获取实例对象
     *
     * @return
     */
    public static EasyMybatisPlusProperties getP() {
        // Null until the constructor has run at least once.
        return EasyMybatisPlusProperties.instance;
    }

    /**
     * 单例模式
     */
    public EasyMybatisPlusProperties() {
        // Each construction overwrites the static, so getP returns the last instance built,
        // normally the Spring bean.
        EasyMybatisPlusProperties.instance = this;
    }

    private static EasyMybatisPlusProperties instance;

    /**
     * 是否开启分表
     */
    private Boolean enableSplitTable = false;
}
