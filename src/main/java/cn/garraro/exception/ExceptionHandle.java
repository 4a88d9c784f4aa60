/*
 * Turns exceptions thrown from controllers into Result failure bodies. Each failure gets a fixed
 * message and code, and most handlers also write the exception to the log. Spring picks the
 * handler whose declared type is closest to the thrown type. So DuplicateKeyException, a
 * DataAccessException subclass, goes to its own handler instead of the SQL one. Likewise,
 * SQLIntegrityConstraintViolationException goes to its own handler instead of the SQLException
 * one. Anything else that goes unmatched falls through to the Exception handler at the end.
 */
package cn.garraro.exception;

import cn.garraro.vo.Result;

import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;

import lombok.extern.slf4j.Slf4j;
import org.apache.ibatis.exceptions.PersistenceException;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.http.MediaType;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@Slf4j
@RestControllerAdvice
public class ExceptionHandle {

    {
        // This instance initializer runs each time the advice is constructed, which for a
        // singleton bean normally means once at startup.
        log.info(">>>>>>>>>>>>>ExceptionHandle init<<<<<<<<<<<<<");
    }

    // 自定义错误
    @ExceptionHandler(EllaException.class)
    public Result<String> handleCommandInvalidException(EllaException e) {
        // getCode swaps a missing code for 500, so a code-less EllaException comes back here with
        // code 500.
        if (e.getCode() != null) {
            return Result.fail(e.getMessage(), e.getCode().intValue());
        }
        return Result.fail(e.getMessage());
    }

    // 参数异常
    @ExceptionHandler(IllegalArgumentException.class)
    public Result<String> handleIllegalArgumentException(IllegalArgumentException e) {
        log.error(e.getMessage(), e);
        // The client gets only a generic message with code 400; the real cause goes to the log.
        return Result.fail("参数异常", 400);
    }

    // 空指针异常
    @ExceptionHandler(NullPointerException.class)
    public Result<String> nullPointerExceptionException(NullPointerException e) {
        log.error("空指针异常：", e);
        // Any NullPointerException, whatever caused it, is reported as a missing parameter with
        // code 4001.
        return Result.fail("参数不能为空", 4001);
    }

    // Spring translates a failed mapper statement into a DataAccessException, while an ActiveRecord
    // call such as Model.insert throws MyBatis's PersistenceException; all of them arrive here.
    @ExceptionHandler({SQLException.class, DataAccessException.class, PersistenceException.class})
    public Result<String> handleSQLException(Exception e) {
        log.error(e.getMessage(), e);
        // Like the handlers above, the SQL error text only goes to the log.
        return Result.fail("数据库sql执行异常", 5001);
    }

    // 数据库唯一索引约束
    @ExceptionHandler(DuplicateKeyException.class)
    public Result<String> handleDuplicateKeyException(DuplicateKeyException e) {
        log.error(e.getMessage(), e);
        return Result.fail("已存在该条数据（The data already exists）", 10001);
    }

    /**
     * This is a subclass of SQLException, so it lands here rather than in the general SQL handler.
     * It gets the same message and code 10001 as a duplicate key.
     */
    @ExceptionHandler(SQLIntegrityConstraintViolationException.class)
    public Result<String> handleSQLIntegrityConstraintViolationException(SQLIntegrityConstraintViolationException e) {
        log.error(e.getMessage(), e);
        return Result.fail("已存在该条数据（The data already exists）", 10001);
    }

    // 请求错误处理
    @ExceptionHandler(HttpRequestMethodNotSupportedException.class)
    public Result<Object> errorHandler(HttpRequestMethodNotSupportedException ex) {
        log.error(ex.getMessage(), ex);
        // 如有多个，取第一个
        return Result.fail("不支持" + ex.getMethod() + "的请求操作，请更换" + ex.getSupportedMethods()[0]);
    }

    // 请求格式错误处理
    @ExceptionHandler(HttpMediaTypeNotSupportedException.class)
    public Result<Object> errorHandler(HttpMediaTypeNotSupportedException ex) {
        log.error(ex.getMessage(), ex);

        // This is the content type the request sent, which is null when the request had no
        // Content-Type header.
        MediaType contentType = ex.getContentType();

        // 未指定请求头时
        if (contentType == null) {
            // Only the first supported media type is suggested in the reply.
            return Result.fail("不支持该请求头，请更换" + ex.getSupportedMediaTypes().get(0));
        }

        return Result.fail("不支持" + contentType + "的请求操作，请更换" + ex.getSupportedMediaTypes().get(0));
    }

    // 通用异常处理方法
    @ExceptionHandler(Exception.class)
    public Result<Object> errorHandler(Exception ex) {
        log.error(ex.getMessage(), ex);
        // The catch-all passes the exception's own message straight to the client, using the
        // one-argument fail.
        return Result.fail(ex.getMessage());
    }
}
