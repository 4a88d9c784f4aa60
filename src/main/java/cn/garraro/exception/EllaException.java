/*
 * An unchecked exception that can carry an optional integer status code next to its message or
 * cause. Handlers read that code through getCode. Every constructor without a code parameter
 * leaves the code null.
 */
package cn.garraro.exception;

import lombok.Builder;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Builder
public class EllaException extends RuntimeException {

    private static final long serialVersionUID = 663734413445864070L;

    private Integer code;

    public Integer getCode() {
        // A missing code reads as 500. For example, new EllaException("x") reports 500, while new
        // EllaException("x", 404) reports 404.
        return code == null ? 500 : code;
    }

    public EllaException(Integer code) {
        this.code = code;
    }

    public EllaException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public EllaException(String message, Throwable cause) {
        super(message, cause);
    }

    public EllaException(String message) {
        super(message);
    }

    public EllaException(String message, Integer code) {
        super(message);
        this.code = code;
    }

    public EllaException(Throwable cause) {
        super(cause);
    }

    public EllaException(Throwable cause, Integer code) {
        super(cause);
        this.code = code;
    }
}
