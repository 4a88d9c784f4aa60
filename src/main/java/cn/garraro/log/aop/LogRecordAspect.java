package cn.garraro.log.aop;

import cn.garraro.exception.EllaException;
import cn.garraro.log.SystemLog;
import cn.garraro.log.event.LogEvent;
import cn.garraro.spring.event.SpringPublishUtil;
import cn.garraro.vo.TraceId;
import cn.garraro.vo.UserContext;

import java.lang.reflect.Method;
import java.util.Date;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.ParameterNameDiscoverer;
import org.springframework.expression.Expression;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class LogRecordAspect {

    private static final Logger log = LoggerFactory.getLogger(LogRecordAspect.class);

    ParameterNameDiscoverer discoverer = new DefaultParameterNameDiscoverer();

    @Pointcut("@annotation(cn.garraro.log.aop.LogRecord)")
    public void pointcut() {
    }

    @Around(value = "pointcut()")
    public Object around(ProceedingJoinPoint joinPoint) {
        Object result = null;
        long beginTime = System.currentTimeMillis();
        // A runtime exception reaches the caller as it was thrown; any other failure is rethrown
        // wrapped in a code-less EllaException, so the client sees 500. A failed call is never logged.
        try {
            result = joinPoint.proceed();
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new EllaException(e);
        }
        Object[] args = joinPoint.getArgs();
        // The duration covers only proceed, not the SpEL evaluation below.
        long time = System.currentTimeMillis() - beginTime;

        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        // Through an interface proxy the signature holds the interface's method; the annotation and
        // the parameter names are on the target's.
        Method method = AopUtils.getMostSpecificMethod(signature.getMethod(), joinPoint.getTarget().getClass());
        String name = signature.getName();
        String declaringTypeName = signature.getDeclaringTypeName();
        LogRecord logAnnotation = method.getAnnotation(LogRecord.class);
        SpelExpressionParser parser = new SpelExpressionParser();
        String spel = logAnnotation.content();

        // 通过反射获取参数名称
        String[] params = discoverer.getParameterNames(method);
        StandardEvaluationContext context = new StandardEvaluationContext();
        // Each parameter name becomes a SpEL variable, so content like "#id" reads the id
        // argument. Names come from -parameters or the local variable table; without either they
        // are null and no variable is set.
        for (int i = 0; params != null && i < params.length; i++) {
            context.setVariable(params[i], args[i]);
        }

        Expression expression = parser.parseExpression(spel);
        String logContent = expression.getValue(context, String.class);
        log.info("{}.{}：【{}】,", declaringTypeName, name, logContent);

        // bizNo and operator are read from thread context at the time of the call.
        SystemLog build = SystemLog.builder().content(logContent).bizNo(TraceId.get()).logTime(new Date())
                .operator(UserContext.get()).excuteTime(time).build();

        // Published as a Spring event after success. The target's result is returned unchanged.
        SpringPublishUtil.publish(new LogEvent(this, build));
        return result;
    }
}
