/*
 * Orders AdPosition objects from highest to lowest priority; equal priorities compare as 0.
 */
package com.pelverix.adt;

import ad.model.AdPosition;

import java.util.Comparator;

public class SortAdvPosByPri implements Comparator<AdPosition>
{

    @Override
    public int compare(AdPosition lhs, AdPosition rhs)
    {

        if (lhs.getPri() < rhs.getPri())
        {
            return 1;
        }

        if (lhs.getPri() > rhs.getPri())
        {
            return -1;
        }
        return 0;
    }
}
