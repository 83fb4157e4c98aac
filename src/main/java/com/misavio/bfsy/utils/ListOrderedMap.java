/*
 * Wraps a LinkedHashMap of strings. getValue(int) copies all values into a new list on every call,
 * so each index lookup costs the full map size, and an index out of range throws
 * IndexOutOfBoundsException.
 */
package com.misavio.bfsy.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 按放入顺序保存的键值表, 可按键或按位置取值; 重复放入的键保留原位置
 */
public class ListOrderedMap {

    private final LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        map.put(key, value);
    }

    public String getValue(String key) {
        return map.get(key);
    }

    public String getValue(int index) {
        return getAllValueList().get(index);
    }

    public List<String> getAllValueList() {
        return new ArrayList<String>(map.values());
    }
}
