/*
 * Spring service bean that binds BookMapper to the generic BaseServiceImpl for books.
 */
package demo;

import cn.garraro.mp.base.service.BaseServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class BookServiceImpl extends BaseServiceImpl<BookMapper, Book> implements BookService {
}
