package org.welvelix.task.management.controller;

public class StatusController {
}
