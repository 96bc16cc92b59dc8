/*
 * Declares the People data operations that MyDataDao implements: single and batch insert, three
 * styles of update, deletion by image name or of all rows, counting, and lookups by id, by image
 * name or over all rows.
 */
package com.fendetia.hongruan.orm;

import com.fendetia.hongruan.People;

import java.util.ArrayList;

/**
 * Data access for People records. See MyDataDao for what each argument does.
 */
public interface MyDataImpl {
    public void insert(People myBean);

    public void insert(ArrayList<People> myBeanArrayList);

    /**
     * oldimagename selects the record; the other arguments are the new values to store in it.
     */
    public void update(String oldimagename, String userid, String imagename,String phone, String name,String Path);

    public void update2(String columnName, String columnValue);

    public void update3(String queryColumnName, String queryColumnValue, String setColumnName, String setColumnValue);

    public void delete(String name);

    public int deleteAll();

    public ArrayList<String> queryPrice(String beanName);

    public String queryAuthor(String beanName, String price);

    public long queryCount();

    public ArrayList<People> queryId(int id);

    public ArrayList<People> queryAll();

    public boolean queryByname(String name);

}
