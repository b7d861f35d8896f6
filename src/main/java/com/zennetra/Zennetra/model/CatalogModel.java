/*
 * Holds one catalog search state: paging counters, items, categories, sorts, facets with
 * selectable options and preprocessing matches, and passes it between Android components as a
 * Parcelable. Facets are merged in place by addVarFacets, importFacets and setFacet, which match
 * facets by key and options by value. The first two also flip an option's dirty flag whenever its
 * selection changes. Result pages arrive through addNextPage, which appends items only when the
 * incoming page is the one expected next. The loading flag starts true, is set true again by
 * clearCatalogData and the facet-building constructors, and is cleared by addNextPage.
 */
package com.zennetra.Zennetra.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.util.CatalogTools;
import com.zennetra.Zennetra.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CatalogModel implements Parcelable {
	public static final String TAG = CatalogModel.class.getName();

	/**
	 * Read by getHeaderText; writeToParcel does not write it, so a model rebuilt from a parcel has
	 * it empty.
	 */
	public String roadsign = "";

	/**
	 * These counters are boxed Integers, so addNextPage compares page numbers with equals; ==
	 * would compare object identities once values pass the small cached range.
	 */
	public Integer
	hits           = 0,
	page           = 1,
	per_page       = 0,
	first_page     = 0,
	last_page      = 0,
	prev_page      = 0,
	next_page      = 0;

	public ArrayList<CatalogItem> catalog_items     = new ArrayList<>();
	public List<Category>         categories        = new ArrayList<>();
	/**
	 * related_categories, latitude and longitude are copied by the copy constructor but never
	 * written to the parcel.
	 */
	public List<Category>         related_categories= new ArrayList<>();
	public List<Facet>            facets            = new ArrayList<>();
	public List<Sort>             sorts             = new ArrayList<>();
	public String                 mSearchString     = "";
	public double                 latitude          = 0;
	public double                 longitude         = 0;
	public List<Pill>             pills             = new ArrayList<>();
	/**
	 * Raw map read by getPreProcessCid under key "c" and by isSpellChecked under key "match"; both
	 * cast the value to Double.
	 */
	public HashMap                preprocess_matches= new HashMap();
	/**
	 * Starts true, so a freshly built model reports loading before any page arrives.
	 */
	private boolean               mLoading          = true;

	/**
	 * True when any option of any sticky facet is selected; it inspects the new Facet objects from
	 * getStickyFacets, not the model's own.
	 */
	public boolean hasStickyFacetSet(){
		List<Facet> stickyFacets = getStickyFacets();

		for(Facet f : stickyFacets){
			for(Facet.Option fo : f.getOptions()){
				if(fo.getSelected()){
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Sticky facets are merged first, with their old selections reset. Each intent is then
	 * appended as a new facet without merging, so an intent key already present ends up in the
	 * list twice. Key "p" builds its facet from the intent's min and max; every other key uses the
	 * intent's single value.
	 */
	public void addFacetsFromIntents(ArrayList<FacetIntent> facetIntents, List<Facet> stickyFacets){
		if(Tools.notEmpty(stickyFacets)){
			importFacets(stickyFacets, true);
		}

		for(FacetIntent fi : facetIntents){
			if(fi.getKey().equals("p")){
				facets.add(new Facet(fi.getKey(), fi.getMin(), fi.getMax()));
			} else {
				facets.add(new Facet(fi.getKey(), fi.getValue()));
			}
		}
		setLoading(true);
	}

	public void addNextPage(CatalogModel catalogModel){
		// Accepts only the page this model expects next: with next_page 3, an incoming page 3 is
		// merged and an incoming page 4 is logged and dropped. Loading is cleared in both cases.
		if(this.next_page.equals(catalogModel.page)) {
			this.hits              = catalogModel.hits;
			this.page              = catalogModel.page;
			this.per_page          = catalogModel.per_page;
			this.first_page        = catalogModel.first_page;
			this.last_page         = catalogModel.last_page;
			this.prev_page         = catalogModel.prev_page;
			this.next_page         = catalogModel.next_page;
			// Counters, categories and sorts are replaced outright, while items are appended.
			// Facets and pills are replaced only when the new page has some, so an empty list
			// keeps the current ones.
			this.categories        = catalogModel.categories;
			this.sorts             = catalogModel.sorts;
			if(Tools.notEmpty(catalogModel.catalog_items)) {
				this.catalog_items.addAll(catalogModel.catalog_items);
			}
			if(Tools.notEmpty(catalogModel.facets)){
				this.facets = catalogModel.facets;
			}
			if(Tools.notEmpty(catalogModel.pills)) {
				this.pills = catalogModel.pills;
			}
		} else {
			Log.d(TAG, "Aborted loading incorrect next page.");
		}
		setLoading(false);
	}

	/**
	 * Converts the list to an array so it goes through the same merge as addVarFacets.
	 */
	public void addFacets(List<Facet> newFacets){
		Facet[] facetArray= newFacets.toArray(new Facet[newFacets.size()]);
		addVarFacets(facetArray);
	}

	/**
	 * Merges by key. For a facet already present, each new option whose value equals an existing
	 * option's value copies its selection onto that option. Unmatched new options are appended
	 * whether selected or not, and a facet with an unknown key is appended as new Facet(nf).
	 * Existing options with empty values never match, and a matched facet whose options list is
	 * null takes no new options.
	 */
	public void addVarFacets(Facet... newFacets){
		boolean facetExists, optionExists;

		if(facets == null){
			facets = new ArrayList<>();
		}

		for(Facet nf : newFacets) {
			facetExists = false;
			if (nf != null) {
				for (Facet f : facets) {
					if (f != null && nf.getKey().equals(f.getKey())) {
						facetExists = true;
						if (nf.getOptions() != null) {
							for (Facet.Option nfo : nf.getOptions()) {
								if(nfo != null) {
									optionExists = false;
									if (f.getOptions() != null) {
										for (Facet.Option fo : f.getOptions()) {
											if(fo != null) {
												if (Tools.notEmpty(fo.getValue()) && fo.getValue().equals(nfo.getValue())) {
													// Flipping dirty rather than setting it lets a
													// change and its undo cancel out: false to true
													// makes dirty true, and a later true to false makes
													// it false again.
													if (nfo.getSelected() != fo.getSelected()) {
														fo.setSelected(nfo.getSelected());
														fo.setDirty(!fo.isDirty());
													}
													optionExists = true;
												}
											}
										}

										if (!optionExists) {
											f.getOptions().add(nfo);
										}
									}
								}
							}
						}
					}
				}
				if (!facetExists) {
					this.facets.add(new Facet(nf));
				}
			}
		}
	}

	/**
	 * Resets page to 0, not the field default of 1, and keeps roadsign, the search string, pills
	 * and preprocess_matches. categories may have been replaced by another model's list in
	 * addNextPage or the copy constructor, hence its null check.
	 */
	public void clearCatalogData(){
		this.hits              = 0;
		this.page              = 0;
		this.per_page          = 0;
		this.first_page        = 0;
		this.last_page         = 0;
		this.prev_page         = 0;
		this.next_page         = 0;

		catalog_items.clear();
		if(categories != null) {
			categories.clear();
		}
		facets.clear();
		sorts.clear();

		setLoading(true);
	}

	/**
	 * Facets are written by CatalogTools.writeFacetsToUrl, then the sort value is appended. With
	 * no sort options at all, the literal text null is written, giving ...&sort=null.
	 */
	public String generateUrl(){
		StringBuilder generatedUrl = new StringBuilder("shopapp:///search?");
		generatedUrl = CatalogTools.writeFacetsToUrl(generatedUrl, facets, true);

		Sort.Option selectedSort = getSelectedSortOption();
		String sortValue = selectedSort == null ? "null" : selectedSort.getValue();

		generatedUrl.append("&sort=");
		generatedUrl.append(sortValue);

		return generatedUrl.toString();
	}

	/**
	 * Returns the model's own facet, not a copy, so changes to it alter the model; null when no
	 * key matches.
	 */
	public Facet getFacet(String key) {
		if(Tools.notEmpty(facets)){
			for(Facet facet : facets){
				if(facet.getKey().equals(key)){
					return facet;
				}
			}
		}
		return null;
	}

	/**
	 * The catalog's roadsign (the server's title for this browse), or "Browse" when it has none.
	 */
	public String getHeaderText(){
		return Tools.notEmpty(roadsign) ? roadsign : "Browse";
	}

	/**
	 * Selected facets that are not sticky, each returned as new Facet(f).
	 */
	public ArrayList<Facet> getLooseSelectedFacets(){
		ArrayList<Facet> looseSelectedFacets = new ArrayList<>();
		if(Tools.notEmpty(facets)){
			for(Facet f : facets){
				if(!f.getSticky() && f.getSelectedFacetOptions().size() > 0){
					looseSelectedFacets.add(new Facet(f));
				}
			}
		}
		return looseSelectedFacets;
	}

	/**
	 * Returns -1 when the map has no "c" entry. A null value under "c" throws on unboxing; that is
	 * caught and also yields -1. A stored 12.0 gives 12.
	 */
	public int getPreProcessCid(){
		int cid = -1;
		try {
			if(preprocess_matches.containsKey("c")) {
				cid = ((Double) preprocess_matches.get("c")).intValue();
			}
		} catch (NullPointerException npe){
			Log.w(TAG, "preprocess matches cid call cause a npe:" + npe.getMessage());
		}
		return cid;
	}

	public String getSearchString() {
		return mSearchString;
	}

	/**
	 * Includes sticky and non-sticky facets alike, unlike getLooseSelectedFacets.
	 */
	public ArrayList<Facet> getSelectedFacets(){
		ArrayList<Facet> selectedFacets = new ArrayList<>();
		if(Tools.notEmpty(facets)){
			for(Facet f : facets){
				if(f.getSelectedFacetOptions().size() > 0){
					selectedFacets.add(new Facet(f));
				}
			}
		}
		return selectedFacets;
	}

	/**
	 * Joins the trimmed labels of every selected option across all facets with ", ": labels " Red"
	 * and "Large " give "Red, Large". With no selection the result is an empty string.
	 */
	public String getSelectedFacetsString(){
		ArrayList<Facet> selectedFacets = getSelectedFacets();
		ArrayList<Facet.Option> selectedFacetOptions = new ArrayList<>();

		for(Facet f : selectedFacets){
			selectedFacetOptions.addAll(f.getSelectedFacetOptions());
		}

		String facetString = "";

		for(int i = 0; i < selectedFacetOptions.size(); i++){
			facetString = facetString + selectedFacetOptions.get(i).getLabel().trim();
			if(i < selectedFacetOptions.size() - 1){
				facetString = facetString + ", ";
			}
		}

		return facetString;
	}

	/**
	 * Only the first Sort is read, and if several of its options are selected the last one wins.
	 * With none selected it falls back to the first option. With no sorts or no options the index
	 * error is caught and null is returned.
	 */
	public Sort.Option getSelectedSortOption(){
		Sort.Option selectedSort = null;
		if(sorts.size() > 0){
			for(Sort.Option option : sorts.get(0).getOptions()) {
				if (option.getSelected()) {
					selectedSort = option;
				}
			}
		}
		if(selectedSort == null) {
			Log.d(TAG, "This shouldn't ever be null, but it is.");
			try {
				selectedSort = sorts.get(0).getOptions().get(0);
			} catch(IndexOutOfBoundsException ex){
				// No sorts at all!
			}
		}
		return selectedSort;
	}

	/**
	 * Index of the first selected option in the first Sort. It is 0 when none is selected or there
	 * are no sorts.
	 */
	public int getSelectedSortOptionPosition(){
		int selectedPos = 0;
		if(sorts.size() > 0){
			for(int i = 0; i < sorts.get(0).getOptions().size(); i++){
				if(sorts.get(0).getOptions().get(i).getSelected()){
					selectedPos = i;
					break;
				}
			}
		}
		return selectedPos;
	}

	/**
	 * Prefers the top-level category when no loose facet is selected. Otherwise it needs exactly
	 * one loose facet keyed "cid" with exactly one selected option, and builds a category from
	 * that option's integer value and label. A value that is not a number gives null, as does
	 * every other case.
	 */
	public SimpleCategory getSingleCategory(){
		SimpleCategory topLevelCategory = getTopLevelCategory();
		List<Facet> looseSelectedFacets = getLooseSelectedFacets();
		if(topLevelCategory != null && looseSelectedFacets.isEmpty()){
			return topLevelCategory;
		} else if(looseSelectedFacets.size() == 1){
			Facet loose = looseSelectedFacets.get(0);
			if(loose.getKey().equals("cid") && loose.getSelectedFacetOptions().size() == 1){
				Facet.Option facetOption = loose.getSelectedFacetOptions().get(0);
				try {
					return new SimpleCategory(facetOption.getValueInt(), facetOption.getLabel(), null);
				} catch (NumberFormatException ex){
					Log.e(TAG, ex.toString());
					return null;
				}
			}
		}
		return null;
	}

	public List<Sort.Option> getSortOptions(){
		List<Sort.Option> sortOptions = new ArrayList<>();
		if(sorts.size() > 0){
			sortOptions = sorts.get(0).getOptions();
		}

		return sortOptions;
	}

	public List<Facet> getStickyFacets(){
		ArrayList<Facet> stickyFacets = new ArrayList<>();
		if(Tools.notEmpty(facets)){
			for(Facet f : facets){
				if(f.getSticky()){
					stickyFacets.add(new Facet(f));
				}
			}
		}
		return stickyFacets;
	}

	// category ids up to 5 are top-level categories
	public SimpleCategory getTopLevelCategory(){
		// Checks the head of the first category's path first: an id of 3 is returned, while an id
		// of 12 falls through to the facets. There, a CatalogTools.getTopCat result of -1 or above
		// 5 gives null, and any other result builds a category with an empty name and the path
		// "/c" plus the id.
		if(Tools.notEmpty(categories)) {
			Category category = categories.get(0);
			if(Tools.notEmpty(category.getCategoryPath())) {
				SimpleCategory top = category.getCategoryPath().get(0);
				if (top != null && top.getId() <= 5) {
					return top;
				}
			}
		}
		if(Tools.notEmpty(facets)) {
			int topCat = CatalogTools.getTopCat(facets);
			if(topCat != -1 && topCat <= 5) {
				return new SimpleCategory(topCat, "", "/c" + topCat);
			}
		}
		return null;
	}

	/**
	 * Merges importFacets into the current facets by key and option value, optionally looking only
	 * at sticky facets. currentFacets holds the model's own Facet objects, so option edits land in
	 * the model directly, and unknown keys are appended to facets as copies. Unlike addVarFacets,
	 * an unmatched new option is added only when it is selected. Returns true if a facet or option
	 * was added, or if any compared option ends up dirty.
	 */
	public boolean importFacets(List<Facet> importFacets, boolean onlyStickyFacets){
		List<Facet> currentFacets = new ArrayList<>();
		if(Tools.notEmpty(facets)){
			for(Facet f : facets){
				if(f != null){
					if(onlyStickyFacets) {
						if(f.getSticky()) {
							currentFacets.add(f);
						}
					} else {
						currentFacets.add(f);
					}
				}
			}
		} else {
			facets = new ArrayList<>();
		}

		// reset all selected facets first
		if(onlyStickyFacets) {
			// Clearing sticky selections first makes the imported list replace them. An option
			// selected both before and after is flipped dirty twice, so its dirty flag ends where
			// it started and, with nothing added, changed can stay false.
			for (Facet f : currentFacets) {
				if (f != null && f.getOptions() != null) {
					for (Facet.Option fo : f.getOptions()) {
						if (fo.getSelected() != null && fo.getSelected()) {
							fo.setSelected(false);
							fo.setDirty(!fo.isDirty());
						}
					}
				}
			}
		}

		boolean optionExists;
		boolean facetExists;
		boolean changed = false;

		for(Facet nf : importFacets) {
			if (nf != null) {
				facetExists = false;
				for (Facet f : currentFacets) {
					if (f != null && nf.getKey().equals(f.getKey())) {
						facetExists = true;
						if (nf.getOptions() != null) {
							for (Facet.Option nfo : nf.getOptions()) {
								if(nfo != null) {
									optionExists = false;
									if (f.getOptions() != null) {
										for (Facet.Option fo : f.getOptions()) {
											if (fo.getValue() != null && fo.getValue().equals(nfo.getValue())) {
												if (nfo.getSelected() != fo.getSelected()) {
													fo.setSelected(nfo.getSelected());
													fo.setDirty(!fo.isDirty());
												}
												optionExists = true;
											}
										}

										if (!optionExists && nfo.getSelected() != null && nfo.getSelected()) {
											f.getOptions().add(nfo);
											changed = true;
										}
									}
								}
							}
						}
					}
				}
				if (!facetExists) {
					facets.add(new Facet(nf));
					changed = true;
				}
			}
		}

		// With no additions, the result rests on dirty flags, which also reflect changes left by
		// earlier merges because nothing in this method clears them.
		if(!changed){
			for(Facet f : currentFacets){
				if(f != null && f.getOptions() != null){
					for(Facet.Option fo : f.getOptions()){
						if(fo.isDirty()) {
							changed = true;
							break;
						}
					}
				}
			}
		}

		return changed;
	}

	/**
	 * Uses the sticky facets held by App.get(), replacing the current sticky selections.
	 */
	public boolean importStickyFacets(){
		return importFacets(App.get().getStickyFacets(), true);
	}

	/**
	 * Only ids 2 to 5 build a cid facet; any other id returns false and leaves facets unchanged.
	 * The import is not limited to sticky facets, so the new facet merges into any existing cid
	 * facet.
	 */
	public boolean importTopCat(int cid){
		Facet cattfacet = null;
		List<Facet> newCatId = new ArrayList<>();
		switch (cid){
			case 2:
				cattfacet = new Facet("cid", cid + "", "Beer", true, false);
				break;
			case 3:
				cattfacet = new Facet("cid", cid + "", "Wine", true, false);
				break;
			case 4:
				cattfacet = new Facet("cid", cid + "", "Liquor", true, false);
				break;
			case 5:
				cattfacet = new Facet("cid", cid + "", "Extras", true, false);
				break;
		}

		if(cattfacet != null) {
			newCatId.add(cattfacet);

			return importFacets(newCatId, false);
		} else {
			return false;
		}
	}

	private boolean allowedInRoadsign(Facet facet){
		return ( facet.getKey().equals("cid") || facet.getKey().equals("tid") || facet.getKey().equals("co") || facet.getKey().equals("st"));
	}

	/**
	 * First drops facets whose options are null or empty, using the iterator so removal inside the
	 * loop is allowed. Then, for each range facet, it drops the last option when both its min and
	 * max are null, so options [0-10, 10-20, (null, null)] keep the first two. Only the last
	 * option is checked.
	 */
	public void initializeSelected(){
		if(this.facets != null) {
			Iterator<Facet> it = this.facets.iterator();
			while (it.hasNext()) {
				List<Facet.Option> options = it.next().getOptions();
				if(options == null || options.isEmpty()) {
					it.remove();
				}
			}
			for (Facet f : this.facets) {
				if(f.getType().equals("range")){
					int numOptions = f.getOptions().size();
					if(numOptions > 0) {
						Facet.Option fo = f.getOptions().get(numOptions-1);
						if(Tools.equals(fo.getMin(), null) && Tools.equals(fo.getMax(), null)) {
							f.getOptions().remove(fo);
						}
					}
				}
			}
		}
	}

	public boolean isLoading(){
		return mLoading;
	}

	/**
	 * True only when the "match" value equals 4; the float literal is widened to double for the
	 * comparison.
	 */
	public boolean isSpellChecked(){
		if(preprocess_matches.containsKey("match")) {
			return ((Double) preprocess_matches.get("match")) == 4.0f;
		}
		return false;
	}

	/**
	 * Removes only the first facet keyed "cid", whereas removeFacetByKey removes every facet with
	 * the key.
	 */
	public void removeCidFromFacets(){
		Facet f = null;

		for (Facet facet : facets) {
			if (facet.getKey().equals("cid")) {
				f = facet;
				break;
			}
		}

		if(f != null){
			facets.remove(f);
		}
	}

	public void removeFacetByKey(String key){
		if(Tools.notEmpty(facets)){
			Iterator<Facet> facetIterator = facets.iterator();
			while(facetIterator.hasNext()){
				String facetKey = facetIterator.next().getKey();
				if(facetKey != null && facetKey.equals(key)){
					facetIterator.remove();
				}
			}
		}
	}

	/**
	 * Marks each option whose value equals value as selected and leaves other options as they
	 * were. With no matching option it adds a selected option with an empty label, and with no
	 * facet of that key it appends new Facet(key, value). Dirty flags are not touched here.
	 */
	public void setFacet(String key, String value){
		boolean facetExists = false;

		if(facets == null){
			facets = new ArrayList<>();
		}

		for (Facet fltr : facets) {
			if (fltr != null && fltr.getKey().equals(key)) {
				Facet.Option selectedOption = null;

				if (fltr.getOptions() != null) {
					for (Facet.Option fo : fltr.getOptions()) {
						if(fo.getValue() != null && fo.getValue().equals(value)) {
							fo.setSelected(true);
							selectedOption = fo;
						}
					}
				}
				if(selectedOption == null){
					if(fltr.getOptions() == null){
						fltr.setOptions(new ArrayList<>());
					}
					fltr.getOptions().add(new Facet.Option("", value, true));
				}
				facetExists = true;
			}
		}

		if (!facetExists) {
			facets.add(new Facet(key, value));
		}
	}

	public void setLoading(boolean loading) {
		Log.d(TAG, "Loading set to: " + loading);
		mLoading = loading;
	}

	public void setSeachString(String str){
		mSearchString = str;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here must match the Parcel constructor exactly, or fields are read back into the
	 * wrong places.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.hits);
		dest.writeInt(this.page);
		dest.writeInt(this.per_page);
		dest.writeInt(this.first_page);
		dest.writeInt(this.last_page);
		dest.writeInt(this.prev_page);
		dest.writeInt(this.next_page);
		dest.writeTypedList(this.catalog_items);
		dest.writeTypedList(this.categories);
		dest.writeTypedList(this.facets);
		dest.writeTypedList(this.sorts);
		dest.writeString(this.mSearchString);
		dest.writeByte(this.mLoading ? (byte) 1 : (byte) 0);
		dest.writeMap(this.preprocess_matches);
		dest.writeTypedList(this.pills);
	}

	public static final Parcelable.Creator<CatalogModel> CREATOR = new Parcelable.Creator<CatalogModel>() {
		@Override
		public CatalogModel createFromParcel(Parcel source) {
			return new CatalogModel(source);
		}

		@Override
		public CatalogModel[] newArray(int size) {
			return new CatalogModel[size];
		}
	};

	private CatalogModel(Parcel in) {
		this.hits = in.readInt();
		this.page = in.readInt();
		this.per_page = in.readInt();
		this.first_page = in.readInt();
		this.last_page = in.readInt();
		this.prev_page = in.readInt();
		this.next_page = in.readInt();
		this.catalog_items = new ArrayList<>();
		in.readTypedList(this.catalog_items, CatalogItem.CREATOR);
		this.categories = new ArrayList<>();
		in.readTypedList(this.categories, Category.CREATOR);
		this.facets = new ArrayList<>();
		in.readTypedList(this.facets, Facet.CREATOR);
		this.sorts = new ArrayList<>();
		in.readTypedList(this.sorts, Sort.CREATOR);
		this.mSearchString = in.readString();
		this.mLoading = in.readByte() != 0;
		this.preprocess_matches = in.readHashMap(HashMap.class.getClassLoader());
		this.pills = new ArrayList<>();
		in.readTypedList(this.pills, Pill.CREATOR);
	}

	/**
	 * Shares the source's lists and map by reference, so later changes through either model show
	 * in both. Paging counters other than page are copied only when the source has items;
	 * otherwise they keep their defaults of 0. The search string and loading flag are not copied,
	 * so the copy starts empty and loading.
	 */
	public CatalogModel(CatalogModel copyModel){
		this.roadsign = copyModel.roadsign;
		this.page = copyModel.page;
		if(Tools.notEmpty(copyModel.catalog_items)) {
			this.hits              = copyModel.hits;
			this.per_page          = copyModel.per_page;
			this.first_page        = copyModel.first_page;
			this.last_page         = copyModel.last_page;
			this.prev_page         = copyModel.prev_page;
			this.next_page         = copyModel.next_page;
		}
		this.catalog_items = copyModel.catalog_items;
		this.categories = copyModel.categories;
		this.related_categories = copyModel.related_categories;
		this.facets = copyModel.facets;
		this.sorts = copyModel.sorts;
		this.latitude = copyModel.latitude;
		this.longitude = copyModel.longitude;
		this.preprocess_matches = copyModel.preprocess_matches;
		this.pills = copyModel.pills;
	}

	public CatalogModel(){super();}

	/**
	 * A requestedId of -1 adds no facet. Any other id is appended as a facet under key after the
	 * sticky facets are imported.
	 */
	public CatalogModel(String key, int requestedId, List<Facet> stickyFacetList){
		importFacets(stickyFacetList, true);
		if(requestedId != -1) {
			this.facets.add(new Facet(key, requestedId + ""));
		}

		setLoading(true);
	}

	public CatalogModel(List<Facet> stickyFacetList){
		importFacets(stickyFacetList, true);

		setLoading(true);
	}

	/**
	 * The loading flag is set inside addFacetsFromIntents.
	 */
	public CatalogModel(ArrayList<FacetIntent> facetIntentArrayList, List<Facet> stickyFacetList){
		addFacetsFromIntents(facetIntentArrayList, stickyFacetList);
	}
}
