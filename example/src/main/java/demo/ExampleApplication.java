/*
 * Starts the example application. Mapper scanning in package demo registers only interfaces that
 * extend Mapper, such as BookMapper, and skips other interfaces there.
 */
package demo;

import cn.garraro.mp.base.mapper.Mapper;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@MapperScan(basePackages = "demo", markerInterface = Mapper.class)
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
