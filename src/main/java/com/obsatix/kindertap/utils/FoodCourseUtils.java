/*
 * Converts meal courses between the server string form ("appetizer", "firstCourse", …), the
 * FoodCourse enum and localized labels, and builds a spinner adapter listing every course.
 * parseFoodCourse and getFoodCourse_dbFormat are inverses for the seven named courses. ND is
 * returned for null or unrecognized strings and maps back to null. The adapter labels each row
 * through printFoodCourse, in both the collapsed and drop-down views.
 */
package com.obsatix.kindertap.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;

import java.util.ArrayList;
import java.util.Collections;

public class FoodCourseUtils {

	public enum FoodCourse {
		ND,
		APPETIZER, // Antipasto
		FIRST_COURSE, // Primo
		SECOND_COURSE, // Secondo
		SIDE_DISH, // Contorno
		DESSERT, // Dolce
		FRUIT, // Frutta
		DRINK // Bevanda
	}

	/**
	 * A null string gives "", while an unknown non-null string parses to ND and prints the "not
	 * specified" label, so the two cases display differently.
	 */
	public static String printFoodCourse(String type) {
		if (type == null) {
			return "";
		} else {
			return printFoodCourse(parseFoodCourse(type));
		}
	}

	/**
	 * ND falls to the default branch and gets the same label as null.
	 */
	public static String printFoodCourse(FoodCourse type) {
		if (type == null) {
			return App.getContext().getString(R.string.translate_food_course_not_specified);
		} else {
			switch (type) {
				case APPETIZER: return App.getContext().getString(R.string.translate_food_course_appetizer);
				case FIRST_COURSE: return App.getContext().getString(R.string.translate_food_course_first_course);
				case SECOND_COURSE: return App.getContext().getString(R.string.translate_food_course_second_course);
				case SIDE_DISH: return App.getContext().getString(R.string.translate_food_course_side_dish);
				case DESSERT: return App.getContext().getString(R.string.translate_food_course_dessert);
				case FRUIT: return App.getContext().getString(R.string.translate_food_course_fruit);
				case DRINK: return App.getContext().getString(R.string.translate_food_course_drink);
				default: return App.getContext().getString(R.string.translate_food_course_not_specified);
			}
		}
	}

	/**
	 * Matching is exact and case-sensitive: "FirstCourse" yields ND.
	 */
	public static FoodCourse parseFoodCourse(String type) {
		if (type == null) {
			return FoodCourse.ND;
		} else {
			switch (type) {
				case "appetizer": return FoodCourse.APPETIZER;
				case "firstCourse": return FoodCourse.FIRST_COURSE;
				case "secondCourse": return FoodCourse.SECOND_COURSE;
				case "sideDish": return FoodCourse.SIDE_DISH;
				case "dessert": return FoodCourse.DESSERT;
				case "fruit": return FoodCourse.FRUIT;
				case "drink": return FoodCourse.DRINK;
				default: return FoodCourse.ND;
			}
		}
	}

	/**
	 * type must not be null, since switching on a null enum throws NullPointerException; ND
	 * returns null.
	 */
	public static String getFoodCourse_dbFormat(FoodCourse type) {
		switch (type) {
			case APPETIZER: return "appetizer";
			case FIRST_COURSE: return "firstCourse";
			case SECOND_COURSE: return "secondCourse";
			case SIDE_DISH: return "sideDish";
			case DESSERT: return "dessert";
			case FRUIT: return "fruit";
			case DRINK: return "drink";
			default: return null;
		}
	}

	/**
	 * Sorting enums uses declaration order, so the list runs ND, APPETIZER … DRINK, the same as
	 * values().
	 */
	public static FoodCoursesAdapter getFoodCoursesAdapter(Context context) {
		ArrayList<FoodCourse> aFoodCourses = new ArrayList<FoodCourse>();
		for (FoodCourse aFoodCourse : FoodCourse.values()) {
			aFoodCourses.add(aFoodCourse);
		}
		Collections.sort(aFoodCourses);

		return new FoodCourseUtils.FoodCoursesAdapter(context, aFoodCourses);
	}

	public static class FoodCoursesAdapter extends ArrayAdapter<FoodCourse> {

		/**
		 * The same list given to super, read directly by getItem, getPosition and getDropDownView.
		 */
		ArrayList<FoodCourse> foodCourses;
		Context context;

		public FoodCoursesAdapter(Context context, ArrayList<FoodCourse> foodCourses) {
			// Resource id 0 because getView inflates its own layout instead of using the default
			// one.
			super(context, 0, foodCourses);
			this.foodCourses = foodCourses;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Get the data item for this position
			FoodCourse foodCourse = getItem(position);
			// Check if an existing view is being reused, otherwise inflate the view
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item_text_view, parent, false);
			}

			// Lookup view for data population
			TextView tvName = (TextView) convertView.findViewById(R.id.item_name);
			// Populate the data into the template view using the data object
			tvName.setText(printFoodCourse(foodCourse));

			return convertView;
		}

		// Drop down
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Reuse the collapsed item view, falling back to a plain black label
			TextView label = (TextView) getView(position, convertView, parent);

			// getView returns the inflated root, so the cast holds only if that root is itself the
			// TextView.
			if(label == null){
				label = new TextView(context);
				label.setTextColor(Color.BLACK);
			}
			label.setText(printFoodCourse(foodCourses.get(position)));
			return label;
		}

		@Override
		public FoodCourse getItem(int position) {
			return foodCourses.get(position);
		}

		/**
		 * Enum constants are singletons, so identity comparison finds the match; returns -1 when
		 * the course is not in the list.
		 */
		@Override
		public int getPosition(FoodCourse foodCourse) {
			for (int i=0; i<foodCourses.size(); i++) {
				if (foodCourses.get(i) == foodCourse) {
					return i;
				}
			}
			return -1;
		}
	}
}
