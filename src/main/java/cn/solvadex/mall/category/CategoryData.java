package cn.solvadex.mall.category;

import java.util.ArrayList;

/**
 * One node of the category tree that IntroActivity stores as JSON (Gson) in the CATEGORY_LIST
 * pref: a name, a number ("n1", "n1/n2" or "n1/n2/n3") and the child nodes.
 */
public class CategoryData {

	public String CategroyName;
	public String CategroyNum;
	public ArrayList<CategoryData> subCategory = new ArrayList<CategoryData>();

	@Override
	public String toString() {
		return CategroyName + "(" + CategroyNum + ")" + subCategory;
	}
}
