/*
 * Orders AdPosition objects from highest to lowest weight; equal weights compare as 0.
 */
package com.pelverix.adt;

import ad.model.AdPosition;

import java.util.Comparator;

public class SortAdvPosByWeightDesc implements Comparator<AdPosition>
{

    @Override
    public int compare(AdPosition lhs, AdPosition rhs) {

        if(lhs.getWeight()<rhs.getWeight()){
            return 1;
        }

        if(lhs.getWeight()>rhs.getWeight()){
            return -1;
        }

        return 0;
    }
}
