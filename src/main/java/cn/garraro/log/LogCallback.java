/*
 * A single-method callback interface that is handed a SystemLog record to process.
 */
package cn.garraro.log;

public interface LogCallback {

    void callback(SystemLog log);
}
