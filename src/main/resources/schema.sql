-- 仓库管理服务的表，启动时创建（已存在的跳过）

CREATE TABLE IF NOT EXISTS location (
    location_id     VARCHAR(64) NOT NULL PRIMARY KEY,
    ware_area       VARCHAR(16),
    area_id         INT,
    tunnel_id       INT,
    equipment_id    INT,
    location_type   INT,
    queue           INT,
    line            INT,
    layer           INT,
    depth           INT,
    is_lock         INT,
    location_status INT,
    vehicle_id      VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS vehicle (
    vehicle_id       VARCHAR(64) NOT NULL PRIMARY KEY,
    current_location VARCHAR(64),
    vehicle_status   INT,
    is_empty         INT
);

CREATE TABLE IF NOT EXISTS stand (
    stand_id     VARCHAR(64) NOT NULL PRIMARY KEY,
    allow_in     INT,
    allow_out    INT,
    task_id      VARCHAR(64),
    is_lock      INT,
    stand_status INT,
    equipment_id INT,
    area_id      INT,
    stand_type   INT,
    stand_ip     VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS stock (
    stock_id          VARCHAR(64) NOT NULL PRIMARY KEY,
    warehouse_name    VARCHAR(64),
    location_id       VARCHAR(64),
    vehicle_id        VARCHAR(64),
    goods_id          VARCHAR(64),
    goods_name        VARCHAR(255),
    batch_no          VARCHAR(64),
    available_num     INT,
    remain_num        INT,
    real_num          INT,
    provider_id       VARCHAR(64),
    provider_name     VARCHAR(255),
    production_date   DATETIME,
    expiration_date   DATETIME,
    shelf_life        DOUBLE,
    stock_status      INT,
    goods_status      INT,
    is_inventory      INT,
    inventory_task_id VARCHAR(64),
    current_location  VARCHAR(64),
    create_time       DATETIME,
    last_update_time  DATETIME,
    last_update_user  VARCHAR(64),
    remark            VARCHAR(255)
);

-- 一个任务号可能对应多行，task_id 不作主键
CREATE TABLE IF NOT EXISTS task (
    task_id         VARCHAR(64),
    task_type       INT,
    task_status     INT,
    task_group      VARCHAR(64),
    task_priority   INT,
    origin          VARCHAR(64),
    destination     VARCHAR(64),
    pick_stand      VARCHAR(64),
    weight          DOUBLE,
    vehicle_no      VARCHAR(64),
    vehicle_size    INT,
    goods_id        VARCHAR(64),
    goods_name      VARCHAR(255),
    operate_num     INT,
    total_num       INT,
    production_date DATETIME,
    expiration_date DATETIME,
    user_name       VARCHAR(64),
    create_time     DATETIME,
    finish_time     DATETIME,
    remark1         VARCHAR(255),
    kate_task_id    VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS task_record LIKE task;

CREATE TABLE IF NOT EXISTS app_order_in (
    row_id          VARCHAR(64) NOT NULL PRIMARY KEY,
    guid            VARCHAR(64),
    in_type         INT,
    batch_no        VARCHAR(64),
    vehicle_no      VARCHAR(64),
    goods_id        VARCHAR(64),
    goods_num       DECIMAL(18, 4),
    ware_house      VARCHAR(64),
    order_status    INT,
    create_time     DATETIME,
    production_date VARCHAR(32),
    create_person   VARCHAR(64),
    update_time     DATETIME,
    remark          VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS order_out (
    row_id                VARCHAR(64) NOT NULL PRIMARY KEY,
    record_id             VARCHAR(64),
    order_id              VARCHAR(64),
    warehouse_origin      VARCHAR(64),
    warehouse_destination VARCHAR(64),
    order_type            INT,
    delivery_time         DATETIME,
    row_no                INT,
    goods_id              VARCHAR(64),
    goods_name            VARCHAR(255),
    goods_num             VARCHAR(32),
    unit                  VARCHAR(32),
    status                INT,
    create_time           DATETIME,
    remark                VARCHAR(255),
    batch_no              VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS order_check (
    record_id   VARCHAR(64) NOT NULL PRIMARY KEY,
    check_id    VARCHAR(64),
    warehouse   VARCHAR(64),
    status      INT,
    create_time DATETIME
);

CREATE TABLE IF NOT EXISTS part_info (
    material         VARCHAR(64) NOT NULL PRIMARY KEY,
    item_desc        VARCHAR(255),
    category         VARCHAR(64),
    category_remark  VARCHAR(255),
    unload_place     VARCHAR(64),
    kitting_point    VARCHAR(64),
    property         VARCHAR(64),
    vendor_id        VARCHAR(64),
    data_owner       VARCHAR(64),
    part_weight      DOUBLE,
    storage_location VARCHAR(64),
    storage_type     VARCHAR(64),
    storage_bin      VARCHAR(64),
    vendor_name_en   VARCHAR(255),
    vendor_name_cn   VARCHAR(255),
    vendor_country   VARCHAR(64),
    sled             VARCHAR(32),
    update_date      VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS goods (
    goods_id   VARCHAR(64) NOT NULL PRIMARY KEY,
    goods_name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS user (
    login_account  VARCHAR(64) NOT NULL PRIMARY KEY,
    login_password VARCHAR(64),
    role_id        INT
);

CREATE TABLE IF NOT EXISTS menu (
    menu_id    VARCHAR(64) NOT NULL PRIMARY KEY,
    parent_id  VARCHAR(64),
    label_name VARCHAR(64),
    icon_value VARCHAR(64),
    path       VARCHAR(255)
);

-- 角色可见的菜单
CREATE TABLE IF NOT EXISTS role_menu (
    role_id INT         NOT NULL,
    menu_id VARCHAR(64) NOT NULL,
    PRIMARY KEY (role_id, menu_id)
);

CREATE TABLE IF NOT EXISTS config (
    config_name  VARCHAR(64) NOT NULL PRIMARY KEY,
    config_value VARCHAR(255)
);
