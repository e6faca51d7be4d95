package io.melbetro.task.mcp;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

/**
 * The task tools of the MCP server, as ai-tool-definitions.json declares them.
 */
@Service
@Profile("mcp-server")
public class TaskMcpTool {
}
