package com.fendetia.hongruan.orm;

import com.fendetia.hongruan.People;

import java.util.ArrayList;

/**
 * Data access for People records. Parameter names here carry no meaning; see MyDataDao for what
 * each argument does.
 */
public interface MyDataImpl {
    public void insert(People myBean);

    public void insert(ArrayList<People> myBeanArrayList);

    /**
     * Argument order: image name to match, then userid, imgname, phone, name, path.
     */
    public void update(String name, String name1, String name2,String name3, String name4,String Path);

    public void update2(String name, String name1);

    public void update3(String name, String name1, String name2, String name3);

    public void delete(String name);

    public int deleteAll();

    public ArrayList<String> queryPrice(String name);

    public String queryAuthor(String name1, String s1);

    public long queryCount();

    public ArrayList<People> queryId(int name);

    public ArrayList<People> queryAll();

    public boolean queryByname(String name);

}
