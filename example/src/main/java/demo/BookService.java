/*
 * Book service contract that adds nothing to the generic BaseService operations.
 */
package demo;

import cn.garraro.mp.base.service.BaseService;

public interface BookService extends BaseService<Book> {
}
