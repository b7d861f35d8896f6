/*
 * Groups category tiles under a title and a URL path.
 */
package com.zennetra.Zennetra.model;

import com.zennetra.Zennetra.util.CatalogTools;
import com.zennetra.Zennetra.util.Tools;

import java.util.List;

public class CategorySection {

     public String title;
     public String url_path;
     public List<CategoryTile> category_tiles;

     /**
      * Checks only the first facet parsed from url_path: a first facet with key cid and value 12
      * yields "12"; any other key, or no facets, yields "".
      */
     public String getCategoryId(){
          List<FacetIntent> facetIntents = CatalogTools.Companion.facetsFromPath(url_path);

          if(Tools.notEmpty(facetIntents) &&
               Tools.notEmpty(facetIntents.get(0).getKey()) &&
               facetIntents.get(0).getKey().equals("cid")){
                 return facetIntents.get(0).getValue();
          }

          return "";
     }
}
