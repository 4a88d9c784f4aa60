package cn.garraro.delayed;

import com.alibaba.fastjson.JSONObject;

/**
 * 延时队列消费接口
*
* @ClassName: DelayedService.java
 */
public interface DelayedService {
	/**
	 * 延时队列调用的具体实现方法
	 */
	void excute(JSONObject obj);
	
	/**
	 * 执行失败且不再重试（未开启重试或已达到最大重试次数）时最后执行的方法
	 * @param obj
	 */
	void excuteError(JSONObject obj);
	
} //end of interface DelayedService
