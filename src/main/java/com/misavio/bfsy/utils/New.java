package com.misavio.bfsy.utils;

import com.google.gson.Gson;
import com.misavio.bfsy.bean.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 提供常用对象的创建及 JSON 解析
 * <p><pre>
 * > map()  创建一个map
 * > list() 创建一个list
 * </pre>
 */
public class New {

    /**
     * 该方法可以返回一个新的Map对象
     *
     * @param <K>
     * @param <V>
     * @return 返回到map
     */
    public static <K, V> Map<K, V> map() {
        return new HashMap<K, V>();
    }

    /**
     * 使用Arraylist 创建一个新的list对象
     *
     * @param <T>
     * @return 返回到List
     */
    public static <T> List<T> list() {
        return new ArrayList<T>();
    }

    /**
     * 创建用来解析gson对象
     */
    private static Gson gson = new Gson();

    /**
     * 解析数据，并保证解析结果不为空
     *
     * @param <T>  类型限
     * @param data 获取到服务器获取到的数据
     * @return 转化后的对象
     */
    public static <T extends BaseBean> T parse(String data, Class<T> clazz) {
        // The fallback object is only produced when clazz has an accessible no-argument
        // constructor. Otherwise the stack trace is printed and null is returned despite the
        // contract.
        T t = null;
        try {
            // 可以将字符串转化成Java对象
            t = gson.fromJson(data, clazz);
        } catch (Exception e) {
            // 在转化过程中出错
            L.e("解析出错:" + data);
            L.e("错误信息:" + e.getLocalizedMessage());
        }
        // Gson returns null for null or empty input without throwing, so both that case and a
        // parse exception lead here.
        if (t == null) {
            try {
                // 保证对象不为空
                t = clazz.newInstance();
                L.e("数据解析出错");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return t;
    }


    /**
     * 根据类型解析，解析失败时返回新建的对象
     *
     * @param data
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> T parseInfo(String data, Class<T> clazz) {
        // Unlike parse, any type is accepted here, and failures are logged at info level without
        // the input data.
        T t = null;
        try {
            t = gson.fromJson(data, clazz);
        } catch (Exception e) {
            L.i("对象解析错误");
        }
        if (t == null) {
            // 保证对象不为空
            try {
                // This needs an accessible no-argument constructor; otherwise null is returned.
                t = clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return t;
    }
}
