/*
 * Spring Boot application that, once started, asks the injected UniqueIdClient for one increment,
 * a batch of increments, one sequence code and a batch of sequence codes for a single biz,
 * printing each result.
 */
package com.spring.boxes.unique.example;

import com.spring.boxes.unique.client.UniqueIdClient;

import java.util.List;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 示例应用：宿主程序的部分，不随库发布。参数为业务标识和数量，默认 order 5
 *
 */
@SpringBootApplication
public class UniqueIdExample implements ApplicationRunner {
    private final UniqueIdClient uniqueIdClient;

    public UniqueIdExample(UniqueIdClient uniqueIdClient) {
        this.uniqueIdClient = uniqueIdClient;
    }

    public static void main(String[] args) {
        SpringApplication.run(UniqueIdExample.class, args);
    }

    @Override
    public void run(ApplicationArguments args) {
        // Only non-option arguments count, and an argument such as --x=y is skipped; for example,
        // "pay 3" gives biz pay and size 3.
        List<String> values = args.getNonOptionArgs();
        String biz = values.isEmpty() ? "order" : values.get(0);
        // A second argument that is not a number makes parseInt throw NumberFormatException, and
        // the run fails before any request is sent.
        int size = values.size() > 1 ? Integer.parseInt(values.get(1)) : 5;
        System.out.println("increment: " + uniqueIdClient.getIncrement(biz));
        System.out.println("increments: " + uniqueIdClient.getIncrement(biz, size));
        System.out.println("sequence: " + uniqueIdClient.getSequence(biz));
        System.out.println("sequences: " + uniqueIdClient.getSequence(biz, size));
    }
}
