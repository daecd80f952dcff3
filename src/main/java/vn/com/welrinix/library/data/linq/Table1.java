/*
 * Declares an empty EntityInfo subtype, used as the entity type in Query's chained calls.
 */
package vn.com.welrinix.library.data.linq;

import vn.com.welrinix.library.entities.EntityInfo;

public class Table1 extends EntityInfo {

    private static final long serialVersionUID = 713231100676166258L;

}
