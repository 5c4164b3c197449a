package it.seat.gialloemergenza.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Validate;

@Root(strict = false)
public class Child implements Serializable {

	@ElementList(name = "category", type = Category.class, inline = true)
	private List<Category>		mCategories;
	private List<Category[]>	mGroupedCategories;

	public List<Category> getCategories() {
		return mCategories;
	}

	public List<Category[]> getGroupedCategories() {
		return mGroupedCategories;
	}

	@Validate
	public void validate() {
		// Runs after Simple fills mCategories. It pairs them in order, so five categories give
		// three arrays, the last with an empty second slot.
		mGroupedCategories = new ArrayList<Category[]>();
		int index = 0;
		for (Category cat : getCategories()) {
			if (index % 2 == 0)
				mGroupedCategories.add(new Category[2]);
			mGroupedCategories.get(mGroupedCategories.size() - 1)[index % 2] = cat;
			index++;
		}
	}

	/**
	 * Depth-first search by exact name; returns the first match or null. With a null father, each
	 * category of this list is the main category of the leaves found under it.
	 */
	public Category findCategoryByName(Category father, String categoryName) {
		Category result = null;
		for (Category category : getCategories()) {
			Category main = father == null ? category : father;
			if (category.getName().equals(categoryName)) {
				category.setMainCategory(main);
				result = category;
				break;
			} else {
				if (category.getChild() == null)
					continue;
				result = category.getChild().findCategoryByName(main,categoryName);
			}

			if (result != null)
				break;
		}

		return result;
	}
}
