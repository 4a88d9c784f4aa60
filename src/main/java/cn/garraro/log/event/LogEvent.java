/*
 * Spring application event that carries a SystemLog record from its source to listeners; the
 * record can be replaced after construction.
 */
package cn.garraro.log.event;

import cn.garraro.log.SystemLog;

import org.springframework.context.ApplicationEvent;

public class LogEvent extends ApplicationEvent {

    private static final long serialVersionUID = -8045155070895420462L;
    /**
     * Not final, so setLog can swap the record even after the event is published.
     */
    private SystemLog log;
    
    public LogEvent(Object source, SystemLog log) {
        super(source);
        this.log = log;
    }
    
    /**
     * @return the log
     */
    public SystemLog getLog() {
        return log;
    }
    
    /**
     * @param log the log to set
     */
    public void setLog(SystemLog log) {
        this.log = log;
    }

}
