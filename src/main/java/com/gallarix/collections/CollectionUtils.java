/*
 * Static helpers over raw collections: null-or-empty checks, a map from each element to its count
 * (using equals and hashCode), and a duplicate-aware equality check that compares two such count
 * maps.
 */
package com.gallarix.collections;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CollectionUtils {
    private static Integer ONE = new Integer(1);

    /**
     * Order does not matter but duplicates do. For example, [a, a, b] and [a, b, b] both pass the
     * size check with 3 elements, but a occurs 2 times in the first and 1 time in the second, so
     * the result is false. A null argument throws NullPointerException at size().
     */
    public static boolean hasSameElements(final Collection one, final Collection two) {
        if (one.size() != two.size()){
            return false;
        }

        Map mapone = countFrequencies(one);
        Map maptwo = countFrequencies(two);

        if (mapone.size() != maptwo.size()) {
            return false;
        }

        for(Object element:mapone.keySet()){

            if(getFrequency(element,mapone)!=getFrequency(element,maptwo)){
                return false;
            }
        }

        return true;
    }

    public static boolean isNullOrEmpty(Collection coll) {
        return (coll == null || coll.isEmpty());
    }

    public static boolean isNotEmpty(Collection coll) {
        return !isNullOrEmpty(coll);
    }

    public static Map countFrequencies(final Collection col){
        Map<Object, Integer> freq =  new HashMap<>();

        for(Object obj : col){
            Integer counter = freq.get(obj);
            if(counter == null){
                freq.put(obj,ONE);
            }
            else{
                freq.put(obj,new Integer(counter+1));
            }
        }
        return freq;
    }

    private static final int getFrequency(final Object obj, final Map freqMap){
        Integer count = (Integer) freqMap.get(obj);
        if(count != null){
            return count;
        }
        return 0;
    }
}
