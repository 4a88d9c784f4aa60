package cn.garraro;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Registers every Spring component under cn.garraro, including subpackages, as beans.
 */
@ComponentScan(basePackages = "cn.garraro")
@Configuration
public class Scanner {
}
