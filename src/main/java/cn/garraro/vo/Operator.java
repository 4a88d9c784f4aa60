package cn.garraro.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 操作人信息
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Operator {

    /**
     * 操作人id，与 BaseRequest.operationBy() 一致
     */
    private Long id;

    /**
     * 操作人名称
     */
    private String name;
}
