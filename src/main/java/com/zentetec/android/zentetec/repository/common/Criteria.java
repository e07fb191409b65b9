/*
 * Builds SQL where clauses with ? placeholders together with their argument values, and joins
 * several of them into one parenthesised clause. Each factory returns a new pair of selection and
 * arguments, which Query and Repository.Transaction hand to the content resolver.
 */
package com.zentetec.android.zentetec.repository.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Criteria {

	/**
	 * The where clause.
	 */
	private String mSelection;

	/**
	 * The where arguments.
	 */
	private String[] mArguments;

	/*
	 * static methods
	 */

	public static Criteria and(Criteria... criterias) {
		return compound("AND", criterias);
	}

	public static Criteria or(Criteria... criterias) {
		return compound("OR", criterias);
	}

	/**
	 * Joins each part's selection with the operator and gathers the parts' arguments in the same
	 * order, so placeholders and values stay aligned. For example, and(equals("a", 1), equals("b",
	 * "x")) gives "(a=? AND b=?)" with the arguments ["1", "x"].
	 */
	public static Criteria compound(String operator, Criteria... criterias) {
		StringBuilder builder = new StringBuilder();
		List<String> args = new ArrayList<String>();

		for(Criteria criteria : criterias) {
			if(builder.length() > 0) {
				builder.append(' ').append(operator).append(' ');
			}

			builder.append(criteria.getSelection());
			Collections.addAll(args, criteria.getArguments());
		}

		// add parentheses
		builder.insert(0, '(');
		builder.append(')');

		return new Criteria(builder.toString(), args.toArray(new String[] {}));
	}

	public static Criteria equals(String column, String value) {
		return new Criteria(column + "=?", value);
	}

	public static Criteria equals(String column, long value) {
		// The number is bound as its decimal text, because selection arguments are strings.
		return new Criteria(column + "=?", Long.toString(value));
	}


	public static Criteria notEquals(String column, String value) {
		return new Criteria(column + "!=?", value);
	}

	public static Criteria lessThan(String column, String value) {
		return new Criteria(column + "<?", value);
	}

	public static Criteria greaterThan(String column, String value) {
		return new Criteria(column + ">?", value);
	}

	public static Criteria like(String column, String value) {
		// Only a trailing % is added, so this matches values that start with the given text; for
		// example, like("title", "ab") binds "ab%".
		return new Criteria(column + " LIKE ?", value + "%");
	}

	/**
	 * Arguments must be in placeholder order, and their count must match the number of ? marks in
	 * the selection.
	 */
	public Criteria(String selection, String... arguments){
		mSelection = selection;
		mArguments = arguments;
	}

	public String getSelection() {
		return mSelection;
	}

	public String[] getArguments() {
		return mArguments;
	}
}
