/*
 * Runs a data source job, an HTML report job and a docx job in turn, each writing its output
 * straight to standard output, then lists the properties each one reported. All three share one
 * customer property; the fourth argument, or orders, names the data source for the first and
 * third.
 */
import com.alvator.ers2.client.ERSClient;
import com.alvator.report2.runtime.IJobInfo;

import java.io.IOException;
import java.util.Properties;

/**
 * Runs each job against a repertoire and prints its output and properties.
 * Usage: java -cp target/classes example/Example.java URL USER PASSWORD [DATASOURCE]
 */
public class Example
{
    /** Runs the three jobs. */
    public static void main(String[] args) throws IOException
    {
        ERSClient client = new ERSClient(args[0], args[1], args[2]);
        String dataSource = args.length > 3 ? args[3] : "orders";
        Properties properties = new Properties();
        properties.setProperty("customer", "Ada");
        System.out.println("== generateData " + dataSource);
        print(client.generateData(dataSource, System.out, properties));
        System.out.println("== renderReport summary html");
        print(client.renderReport("summary", "html", System.out, properties));
        System.out.println("== renderDocX letter " + dataSource);
        print(client.renderDocX("letter", dataSource, System.out, properties));
    }

    private static void print(IJobInfo job)
    {
        // Lists only the properties the job holds; absent ones are not printed.
        for (String name : job.getPropertyNames())
        {
            System.out.println("   " + name + ": " + job.getString(name));
        }
    }
}
