/*
 * Orders objects by their string forms, with null first. Example: 10 sorts before 9 because "10"
 * is less than "9".
 */
package prirono.jvmstats.util;

public class ToStringComparator implements ObjectComparator {
  ToStringComparator() {}

  @Override
  public int compare(Object o1, Object o2) {
    if (o1 == o2) return 0;
    if (o1 == null) return -1;
    if (o2 == null) return +1;
    return String.valueOf(o1).compareTo(String.valueOf(o2));
  }
}
