/*
 * Wraps a response: a success flag, description, payload, status code, timing, request id and an
 * optional extra object. The success factories set code 200 unless given one and fall back to the
 * text success when the description is null or blank. The fail factories set code 500 unless given
 * one and keep the message exactly as passed. Fluent methods then adjust single fields on the same
 * instance, and toJson serializes it with fastjson.
 */
package cn.garraro.vo;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.Objects;
import java.util.Optional;

/**
 * 返回对象结构封装
 *
 */
public class Result<T> implements Serializable {

    private static final long serialVersionUID = 7873269949570464679L;

    private static final String SUCCESS_MSG = "success";

    /**
     * 默认成功状态吗
     */
    private static final int SUCCESS_CODE = 200;

    /**
     * 默认失败状态吗
     */
    private static final int FAIL_CODE = 500;

    /**
     * 请求是否成功标识
     */
    private boolean success = false;

    /**
     * 成功时的返回信息或异常返回信息
     */
    private String desc;

    /**
     * 成功时的返回数据
     */
    private T data;

    /**
     * 返回码
     */
    private int code;

    /**
     * 执行时间
     */
    private long timing;

    /**
     * 请求id 当前请求日志标识
     */
    private String requestId = TraceId.get();

    private Object extra;

    /**
     * Used by the success factories; the field initializers still run first, so requestId holds
     * the creating thread's TraceId value, or null when none is set.
     */
    private Result(boolean success, String desc, T data, int code) {
        this.success = success;
        this.desc = desc;
        this.data = data;
        this.code = code;
    }

    /**
     * Used by the fail factories, which set success, desc and code afterwards; when built
     * directly, code stays 0 and success stays false.
     */
    public Result() {

    }

    public Optional<T> optional() {
        // A failed result gives an empty Optional even when data is set; a successful one with
        // null data is also empty.
        return success ? Optional.ofNullable(data) : Optional.empty();
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * 基本返回成功
     */
    public static <T> Result<T> success() {
        // Same as success(null, null): code 200, desc success, data null.
        return success(null, null);
    }

    /**
     * 带消息体返回成功
     * @param result   返回消息体
     */
    public static <T> Result<T> success(T result) {
        return success(result, null);
    }

    /**
     * 带消息体和指定状态码返回成功
     * @param result   返回消息体
     * @param code   返回状态码
     */
    public static <T> Result<T> success(T result, int code) {
        // Passes a null description, so desc becomes success while the given code is kept.
        return success(result, null, code);
    }

    /**
     * 基本返回成功
     * @param data   返回消息体
     */
    public static <T> Result<T> success(Optional<T> data) {
        // A null or empty Optional yields a success with null data, not a failure.
        if (Objects.nonNull(data) && data.isPresent()) {
            return success(data.get(), null);
        } else {
            return success();
        }
    }

    /**
     * 带消息体和指定状态码返回成功
     * @param data   返回消息体
     * @param code   返回状态码
     */
    public static <T> Result<T> success(Optional<T> data, int code) {
        if (Objects.nonNull(data) && data.isPresent()) {
            return success(data.get(), null, code);
        } else {
            return success(null, null, code);
        }
    }

    /**
     * 带消息体和指定返回信息返回成功
     * @param data   返回消息体
     * @param desc 返回消息信息
     */
    public static <T> Result<T> success(T data, String desc) {
        // Whitespace-only text counts as blank, so a description of "  " becomes success.
        return new Result<>(true, desc != null && desc.trim().length() > 0 ? desc : SUCCESS_MSG, data, SUCCESS_CODE);
    }

    /**
     * 带消息体和指定返回信息返回成功
     * @param data   返回消息体
     * @param desc 返回消息信息
     * @param code   返回状态码
     */
    public static <T> Result<T> success(T data, String desc, int code) {
        return new Result<>(true, desc != null && desc.trim().length() > 0 ? desc : SUCCESS_MSG, data, code);
    }

    /**
     * 返回失败
     * @param throwable   异常
     */
    public static <T> Result<T> fail(Throwable throwable) {
        // desc is the throwable's message, which can be null; a null throwable throws
        // NullPointerException.
        return fail(throwable.getMessage());
    }

    /**
     * 带消息体返回失败
     * @param errMsg   异常返回消息体
     */
    public static <T> Result<T> fail(String errMsg) {
        // Failures get no default text, so a null errMsg stays null.
        Result<T> result = new Result<>();
        result.success = false;
        result.desc = errMsg;
        result.code = FAIL_CODE;
        return result;
    }

    /**
     * 带消息体和指定返回状态码返回失败
     * @param errMsg   异常返回消息体
     * @param code   异常返回状态码
     */
    public static <T> Result<T> fail(String errMsg, int code) {
        Result<T> result = new Result<>();
        result.success = false;
        result.desc = errMsg;
        result.code = code;
        return result;
    }

    /**
     * 基础异常返回示例
     * @param errMsg   异常返回消息体
     */
    public static <T> Result<T> fail(String errMsg, T data) {
        Result<T> result = new Result<>();
        result.success = false;
        result.desc = errMsg;
        result.data = data;
        result.code = FAIL_CODE;
        return result;
    }

    /**
     * 带消息体和指定返回状态码返回失败
     * @param errMsg   异常返回消息体
     * @param code   异常返回状态码
     */
    public static <T> Result<T> fail(String errMsg, T data, int code) {
        Result<T> result = new Result<>();
        result.success = false;
        result.desc = errMsg;
        result.data = data;
        result.code = code;
        return result;
    }

    public Result<T> data(T data) {
        this.data = data;
        return this;
    }

    public Result<T> desc(String msg) {
        this.desc = msg;
        return this;
    }

    public Result<T> code(int code) {
        // Any code can be set this way, including on a success result, so code and success need
        // not agree.
        this.code = code;
        return this;
    }

    public Result<T> requestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public Result<T> extra(Object extra) {
        this.extra = extra;
        return this;
    }

    public String toJson() {
        // fastjson reads the getters, so the output carries success, desc, data, code, timing,
        // requestId and extra; null fields are left out under fastjson's default settings.
        return JSON.toJSONString(this);
    }

    public void setTiming(Long timing) {
        // A null argument throws when it is unboxed into the long field.
        this.timing = timing;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getDesc() {
        return desc;
    }

    public T getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public long getTiming() {
        return timing;
    }

    public String getRequestId() {
        return requestId;
    }

    public Object getExtra() {
        return extra;
    }
}
