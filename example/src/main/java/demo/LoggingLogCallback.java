package demo;

import cn.garraro.log.LogCallback;
import cn.garraro.log.SystemLog;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

/**
 * Receives every operation-log record that the library makes and writes it to the log.
 */
@Slf4j
@Component
public class LoggingLogCallback implements LogCallback {

    @Override
    public void callback(SystemLog systemLog) {
        log.info("operation log: {}", systemLog);
    }
}
