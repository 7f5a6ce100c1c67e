// Generates the SQLDelight database code from the .sq files with SQLDelight's own compiler (the Gradle
// plugin's jar), as the Gradle plugin would: SqlDelightGen <sqldelight source dir> <output dir> <package> <class>
import com.squareup.sqldelight.core.SqlDelightEnvironment;
import com.squareup.sqldelight.gradle.SqlDelightCompilationUnitImpl;
import com.squareup.sqldelight.gradle.SqlDelightDatabasePropertiesImpl;
import com.squareup.sqldelight.gradle.SqlDelightSourceFolderImpl;
import java.io.File;
import java.util.List;

public class SqlDelightGen {
  public static void main(String[] args) {
    // Set before the environment below is built, so they are in place when it starts.
    System.setProperty("ide.hide.excluded.files", "false");
    System.setProperty("psi.incremental.reparse.depth.limit", "1000");
    File src = new File(args[0]).getAbsoluteFile();
    SqlDelightCompilationUnitImpl unit = new SqlDelightCompilationUnitImpl(
        "main", List.of(new SqlDelightSourceFolderImpl(src, false)), new File(args[1]).getAbsoluteFile());
    // The source folder's parent serves as the project directory, and args[2] and args[3] name the
    // generated package and database class.
    SqlDelightDatabasePropertiesImpl props = new SqlDelightDatabasePropertiesImpl(
        args[2], List.of(unit), args[3], List.of(), "SQLITE_3_18", false, src.getParentFile());
    // Each message the compiler reports is printed to standard output; the lambda returns Unit
    // because it implements a Kotlin function type.
    Object status = new SqlDelightEnvironment(props, unit, false, "main", List.of(src), List.of())
        .generateSqlDelightFiles(message -> { System.out.println(message); return kotlin.Unit.INSTANCE; });
    // A Failure prints every error to standard error and exits with status 1, so the calling build
    // step fails; any other status lets main return normally.
    if (status instanceof SqlDelightEnvironment.CompilationStatus.Failure) {
      ((SqlDelightEnvironment.CompilationStatus.Failure) status).getErrors().forEach(System.err::println);
      System.exit(1);
    }
  }
}
