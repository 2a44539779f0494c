/*
 * Models a book-stack category with a name, a string id, a nested banner of channel items and a
 * list of category entries. It also turns the string id into a numeric hobby id.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

import java.io.Serializable;
import java.util.List;

public class BookStackCategory implements AdapterItem, Serializable {
    private String name;
    private String id;
    private Banner2 banner;
    private List<ChannelItem3> cats;

    public String getName() {
        return name;
    }

    public Banner2 getBanner() {
        return banner;
    }

    public List<ChannelItem3> getCats() {
        return cats;
    }
     /**
      * Parses the id as an int; any failure, including a null or non-numeric id, keeps the
      * fallback 2. For example, "22" gives 22 and "abc" gives 2.
      */
     public int getHobbyIdByTypename(){
        int hobbyId = 2;
        try{
            hobbyId = Integer.parseInt(id);
        }catch (Exception e){

        }

        return hobbyId;
     }
     /**
      * Wraps the banner's list of channel items so the category can be serialized along with it.
      */
     public static class Banner2 implements Serializable {
        private List<ChannelItem2> items;

         public List<ChannelItem2> getItems() {
             return items;
         }
     }
}
