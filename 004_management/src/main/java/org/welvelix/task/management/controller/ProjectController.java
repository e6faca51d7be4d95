package org.welvelix.task.management.controller;

public class ProjectController {
}
