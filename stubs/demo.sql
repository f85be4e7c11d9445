-- Stand-in for the BigQuery service and its token endpoint: the demo project's data, an H2 script
-- (each schema is a dataset) loaded by stubs/java/com/zenbebex/stubs/bigquery/BigQueryStandIn.java.
create schema shop;
create schema stats;

create table shop.products (
    id bigint not null,
    name varchar(40),
    price double,
    in_stock boolean,
    code varbinary(8),
    added date,
    opens time(6),
    updated timestamp(6),
    sizes integer array,
    amount decimal(10, 2)
);
insert into shop.products values
    (1, 'apple', 0.5, true, X'0102', date '2024-01-01', time '08:00:00', timestamp '2024-01-01 00:00:00', array[1, 2], 1.50),
    (2, 'bread', 2.25, false, X'ff', date '2024-02-29', time '09:30:15.250000', timestamp '2024-02-29 12:34:56.789000', array[3], 2.25),
    (3, 'cheese', 12.75, true, X'', date '2023-12-31', time '23:59:59.999999', timestamp '2023-12-31 23:59:59.999999', array[], 12.75),
    (4, 'dates', 7.0, null, null, null, null, null, null, null),
    (5, null, null, false, X'00', date '1970-01-01', time '00:00:00', timestamp '1970-01-01 00:00:00', array[4, 5, 6], 0.00),
    (6, 'eggs', 3.1, true, X'cafe', date '2024-06-15', time '12:00:00.5', timestamp '2024-06-15 06:30:00.5', array[7], 3.10),
    (7, 'figs', 15.0, false, X'beef', date '2025-03-10', time '17:45:30', timestamp '2025-03-10 17:45:30', array[8, 9], 15.00);

create table shop.orders (
    order_id bigint not null,
    product_id bigint not null,
    quantity integer
);
insert into shop.orders values (100, 1, 3), (101, 2, 1), (102, 6, 12);

create view shop.cheap_products as select id, name, price from shop.products where price < 10;

create table stats.visits (
    visit_date date not null,
    visitors bigint,
    ratio double
);
insert into stats.visits values (date '2024-01-01', 120, 0.25), (date '2024-01-02', 80, 0.5), (date '2024-01-03', null, null);
