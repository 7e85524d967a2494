/*
 * Declares lint-checked business source codes; DEFAULT_SOURCE (1) is the only one.
 */
package app.authorization.constants;

import androidx.annotation.IntDef;

/**
 * 业务类型
 *
 */
public interface SourceConstants {

  @IntDef({DEFAULT_SOURCE})
  @interface SourceAnnotation {
  }

  public final static int DEFAULT_SOURCE = 1;
}
