/*
 * Turns one JSON filter object into either a Matched criterion or a Skipped result that carries a
 * reason, and never throws to the caller. parseFilter reads the 'attribute', 'operator' and
 * 'value' fields in that order. It maps the attribute to one of five rule singletons and checks
 * the operator against that rule's allowed set. It then hands the value array to a builder chosen
 * by rule: integers for duration and interaction count, a boolean for crash state, and normalised
 * strings for screen and event. Each failed check returns at once, so only the first problem is
 * reported.
 */
package app.session;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import app.orientation.ErrorFormatter;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class FilterParser2 {
   /**
    * Trims and lowercases each element with the root locale, then collapses duplicates into a set,
    * so matching ignores case and surrounding spaces; for example [" Home ", "home"] yields
    * {"home"}.
    */
   public static CollectionCriterion parseStringValues(FilterRule key, ComparisonOperator op, JSONArray valuesArray) throws JSONException {
      Iterable indices = RangesKt.until(0, valuesArray.length());
      ArrayList values = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
      Iterator iterator = indices.iterator();
      while (iterator.hasNext()) {
         String value = valuesArray.getString(((IntIterator) iterator).nextInt());
         values.add(StringsKt.trim(value).toString().toLowerCase(Locale.ROOT));
      }
      Set valueSet = CollectionsKt.toSet(values);
      return new CollectionCriterion(key, op, valueSet);
   }

   public static SessionBase parseFilter(JSONObject filterJson) {
      Intrinsics.checkNotNullParameter(filterJson, "filterJson");

      try {
         String attributeStr = filterJson.optString("attribute", "");
         // An absent key and an empty value are treated alike, since optString falls back to the
         // empty default.
         if (attributeStr.length() <= 0) {
            attributeStr = null;
         }
         if (attributeStr == null) {
            return new Skipped("Missing 'attribute' field");
         } else {
            FilterRule commonKey;
            // Attribute names match case-insensitively, and lowercasing with the root locale keeps
            // the result independent of the device language.
            switch (attributeStr.toLowerCase(Locale.ROOT)) {
               case "duration":
                  commonKey = ComparisonOperators2.INSTANCE;
                  break;
               case "iscrashed":
                  commonKey = CrashedAttribute.INSTANCE;
                  break;
               case "screen":
                  commonKey = app.session.ContainsFilter.INSTANCE;
                  break;
               case "event":
                  commonKey = TextAttribute.INSTANCE;
                  break;
               case "noofinteraction":
                  commonKey = InteractionCountAttribute.INSTANCE;
                  break;
               default:
                  commonKey = null;
                  break;
            }
            if (commonKey == null) {
               return new Skipped("Unknown attribute: '" + attributeStr + '\'');
            } else {
               String operatorStr = filterJson.optString("operator", "");
               if (operatorStr.length() <= 0) {
                  operatorStr = null;
               }
               if (operatorStr == null) {
                  return new Skipped("Missing 'operator' field");
               } else {
                  ComparisonOperator operator;
                  // For the screen and event rules, 'is' and 'isnot' in any case become
                  // containment tests. All other operator text, and all other rules, go through
                  // the shared parser, and a null result from it is reported as an unknown
                  // operator.
                  if (!Intrinsics.areEqual(commonKey, TextAttribute.INSTANCE) && !Intrinsics.areEqual(commonKey, app.session.ContainsFilter.INSTANCE)) {
                     operator = ComparisonOperators.parseOperator(operatorStr);
                  } else {
                     String lowerOperator = operatorStr.toLowerCase(Locale.ROOT);
                     if (Intrinsics.areEqual(lowerOperator, "is")) {
                        operator = ComparisonOperator.CONTAINS;
                     } else if (Intrinsics.areEqual(lowerOperator, "isnot")) {
                        operator = ComparisonOperator.NOT_CONTAINS;
                     } else {
                        operator = ComparisonOperators.parseOperator(operatorStr);
                     }
                  }

                  if (operator == null) {
                     return new Skipped("Unknown operator: '" + operatorStr + '\'');
                  } else if (!commonKey.operators.contains(operator)) {
                     return new Skipped(
                        "Operator '"
                           + operatorStr
                           + "' not supported for attribute '"
                           + attributeStr
                           + "'. Supported: "
                           + commonKey.operators
                     );
                  } else {
                     // optJSONArray returns null both when the key is absent and when it holds a
                     // non-array, so a scalar value is reported as missing.
                     JSONArray jsonArray = filterJson.optJSONArray("value");
                     if (jsonArray == null) {
                        return new Skipped("Missing 'value' array");
                     } else if (jsonArray.length() == 0) {
                        return new Skipped("Empty 'value' array");
                     } else {
                        Criterion criterion;
                        if (!Intrinsics.areEqual(commonKey, ComparisonOperators2.INSTANCE) && !Intrinsics.areEqual(commonKey, InteractionCountAttribute.INSTANCE)) {
                           if (Intrinsics.areEqual(commonKey, CrashedAttribute.INSTANCE)) {
                              // Only the first element is read for the crash flag, and any further
                              // elements are ignored.
                              criterion = new BooleanCriterion(jsonArray.getBoolean(0), operator);
                           } else if (!Intrinsics.areEqual(commonKey, TextAttribute.INSTANCE) && !Intrinsics.areEqual(commonKey, app.session.ContainsFilter.INSTANCE)) {
                              // This is reached only for a rule outside the five mapped above, and
                              // the general handler below turns it into an 'Unexpected error'
                              // result.
                              throw new NoWhenBranchMatchedException();
                           } else {
                              criterion = parseStringValues(commonKey, operator, jsonArray);
                           }
                        } else {
                           criterion = parseIntValues(commonKey, operator, jsonArray);
                        }

                        return new Matched(criterion);
                     }
                  }
               }
            }
         }
      } catch (JSONException e) {
         // The handlers run from most specific to least, so each failure kind gets its own prefix.
         // An IllegalArgumentException raised while building a criterion becomes a validation
         // message.
         return new Skipped("JSON parse error: " + e.getMessage());
      } catch (IllegalArgumentException e) {
         return new Skipped("Validation error: " + e.getMessage());
      } catch (Exception e) {
         return new Skipped(ErrorFormatter.format(e, new StringBuilder("Unexpected error: ")));
      }
   }

   /**
    * Copies each element with getInt into an array of the input's length, keeping order and
    * duplicates, unlike the string path, which builds a set.
    */
   public static NumericCriterion parseIntValues(FilterRule key, ComparisonOperator op, JSONArray valuesArray) throws JSONException {
      int len = valuesArray.length();
      int[] numericValues = new int[len];

      for (int i = 0; i < len; i++) {
         numericValues[i] = valuesArray.getInt(i);
      }

      return new NumericCriterion(key, op, numericValues);
   }
}
