/*
 * Entity for slice_log whose inserts go to per-month tables under the MOUTH strategy, named like
 * slice_log_202403.
 */
package testhost;

import cn.garraro.mp.TableSlicing;
import cn.garraro.mp.base.entity.BaseEntity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@TableName("slice_log")
@TableSlicing(value = "slice_log", strategy = "MOUTH")
public class SliceLog extends BaseEntity<SliceLog> {

    private String content;
}
