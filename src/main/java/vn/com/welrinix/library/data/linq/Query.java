/*
 * Offers a chained call style: select wraps an entity in SELECT, from turns a source into a FROM,
 * and join and on return that same FROM so the chain can go on to exec. SELECT and FROM are inner
 * classes, so each needs an enclosing Query, which only the private constructor can create.
 */
package vn.com.welrinix.library.data.linq;

import java.util.List;

import vn.com.welrinix.library.entities.EntityInfo;

@SuppressWarnings({"unused", "unchecked", "rawtypes"})
public class Query {
    private Query() {
        Table1 t = null;
        Table1 t2 = null;
        select(t).from(t).join(t2).exec(Table1.class);
    }

    public class FROM {
        public FROM(Object source) {

        }

        public <T extends EntityInfo> List<T> exec(Class<T> clss) {
            return null;
        }

        public FROM join(Object t) {
            return this;
        }

        public FROM on(Object OnExpression) {
            return this;
        }
    }

    public <T extends EntityInfo> SELECT<T> select(T entity) {
        return new SELECT<T>(entity);
    }

    public class SELECT<T extends EntityInfo> {
        private T entity;

        public SELECT(T entity) {
            this.entity = entity;
        }

        public <T extends EntityInfo> FROM from(T source) {
            return new FROM(source);
        }
    }
}
