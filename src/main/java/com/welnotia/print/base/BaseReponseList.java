/*
 * Adds a typed item list plus page index and size to the response envelope.
 */
package com.welnotia.print.base;

import java.util.List;

public class BaseReponseList<K,V> extends BaseReponse<V> {
	
    //请求数据
    public List<K> list;
    
    public int pageIndex;
    
    public int pageSize;
    
}
