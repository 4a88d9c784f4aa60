/*
 * Serves the thread admin page: GET /threadAdmin puts the configured admin base path into the
 * model as basePath and returns the view named thread.
 */
package cn.garraro.thread.base.controller;

import cn.garraro.config.EllaThreadPoolProperties;

import io.swagger.annotations.Api;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.GetMapping;

/**
 * <p>
 * 多线程界面控制器
 * </P>
 *
 */
@Controller
@Api(tags = "线程信息")
public class EllaThreadPageController {

    @Autowired
    private EllaThreadPoolProperties ellaThreadPoolProperties;

    @GetMapping("/threadAdmin")
    public String index(ModelMap map) {
        // The value comes from EllaThreadPoolProperties, so it follows configuration and not the
        // request.
        map.put("basePath", ellaThreadPoolProperties.getAdminBasePath());
        return "thread";
    }
}
